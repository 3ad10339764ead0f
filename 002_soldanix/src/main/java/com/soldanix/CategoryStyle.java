package com.soldanix;

/**
 * Category style record with no fields beyond BaseRecord.
 */
public class CategoryStyle extends BaseRecord {

    public CategoryStyle() {}

}
