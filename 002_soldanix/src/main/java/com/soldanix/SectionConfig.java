package com.soldanix;

/**
 * Style record with no fields beyond those inherited from BaseRecord.
 */
public class SectionConfig extends BaseRecord {

    public SectionConfig() {}
}
