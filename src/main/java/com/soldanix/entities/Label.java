/*
 * Adds nothing to BaseEntity, inheriting its styling fields, clone and isValid unchanged.
 */
package com.soldanix.entities;

public class Label extends BaseEntity {
    public Label() {
        super();
    }
}
