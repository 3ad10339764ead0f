package com.soldanix.messaging.entities;

import com.soldanix.BaseRecord;

/**
 * Adds nothing to BaseRecord; read from the "email" key of SettingsEntity.
 */
public class EmailEntity extends BaseRecord {
}
