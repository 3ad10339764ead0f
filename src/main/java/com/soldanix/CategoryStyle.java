package com.soldanix;

/**
 * Category style record with no fields beyond BaseRecord.
 */
public class CategoryStyle extends com.soldanix.entities.BaseEntity {

    public CategoryStyle() {}

}
