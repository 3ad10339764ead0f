package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseRecord; read from the "email" key of SettingsEntity.
 */
public class EmailEntity extends BaseEntity {
}
