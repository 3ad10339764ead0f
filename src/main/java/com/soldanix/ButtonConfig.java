package com.soldanix;

/**
 * Button style record that adds nothing to BaseRecord.
 */
public class ButtonConfig extends com.soldanix.entities.BaseEntity {

    public ButtonConfig() { }
}
