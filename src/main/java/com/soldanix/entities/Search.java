/*
 * Adds nothing to BaseEntity, reusing its fields, clone and isValid as they stand.
 */
package com.soldanix.entities;

public class Search extends BaseEntity {
    public Search() {
        super();
    }
}
