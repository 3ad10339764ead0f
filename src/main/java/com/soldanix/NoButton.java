/*
 * DialogBlock subtype for the no button that adds no fields of its own.
 */
package com.soldanix;

public class NoButton extends DialogBlock {

    public NoButton() {}
}
