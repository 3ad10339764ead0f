package com.soldanix;

/**
 * Preview style record with no fields beyond BaseRecord.
 */
public class PreviewStyle extends com.soldanix.entities.BaseEntity {

    public PreviewStyle() {}
}
