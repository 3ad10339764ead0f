package com.soldanix;

/**
 * Preview style record with no fields beyond BaseEntity.
 */
public class PreviewStyle extends com.soldanix.entities.BaseEntity {

    public PreviewStyle() {}
}
