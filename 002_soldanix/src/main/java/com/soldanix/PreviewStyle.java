package com.soldanix;

/**
 * Preview style record with no fields beyond BaseRecord.
 */
public class PreviewStyle extends BaseRecord {

    public PreviewStyle() {}
}
