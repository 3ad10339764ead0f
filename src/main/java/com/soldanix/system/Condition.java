/*
 * Declares one boolean check() for implementers to answer.
 */
package com.soldanix.system;

public interface Condition {
    boolean check();
}
