package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseEntity; read from the "email" key of SettingsEntity.
 */
public class EmailEntity extends BaseEntity {
}
