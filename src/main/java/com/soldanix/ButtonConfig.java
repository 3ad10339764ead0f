package com.soldanix;

/**
 * Button style record that adds nothing to BaseEntity.
 */
public class ButtonConfig extends com.soldanix.entities.BaseEntity {

    public ButtonConfig() { }
}
