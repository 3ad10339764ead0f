package com.soldanix;

/**
 * Category style record with no fields beyond BaseEntity.
 */
public class CategoryStyle extends com.soldanix.entities.BaseEntity {

    public CategoryStyle() {}

}
