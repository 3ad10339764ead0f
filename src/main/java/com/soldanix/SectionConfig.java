package com.soldanix;

/**
 * Style record with no fields beyond those inherited from BaseEntity.
 */
public class SectionConfig extends com.soldanix.entities.BaseEntity {

    public SectionConfig() {}
}
