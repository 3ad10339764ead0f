package com.soldanix;

/**
 * Section title style record with no fields beyond BaseRecord.
 */
public class SectionTitleStyle extends com.soldanix.entities.BaseEntity {

    public SectionTitleStyle() {}
}
