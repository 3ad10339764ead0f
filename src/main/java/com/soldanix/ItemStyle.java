package com.soldanix;

/**
 * List item style record with no fields beyond BaseEntity.
 */
public class ItemStyle extends com.soldanix.entities.BaseEntity {

    public ItemStyle() {}

}
