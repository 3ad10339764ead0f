package com.soldanix;

/**
 * Section title style record with no fields beyond BaseEntity.
 */
public class SectionTitleStyle extends com.soldanix.entities.BaseEntity {

    public SectionTitleStyle() {}
}
