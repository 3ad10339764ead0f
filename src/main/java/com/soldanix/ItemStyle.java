package com.soldanix;

/**
 * List item style record with no fields beyond BaseRecord.
 */
public class ItemStyle extends com.soldanix.entities.BaseEntity {

    public ItemStyle() {}

}
