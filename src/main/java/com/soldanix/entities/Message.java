/*
 * Adds nothing to BaseEntity; clone and isValid come straight from the base class.
 */
package com.soldanix.entities;

public class Message extends BaseEntity {
    public Message() {
        super();
    }
}
