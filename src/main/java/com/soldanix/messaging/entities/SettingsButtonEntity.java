package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseRecord; a distinct type read from the "settingsButton" key.
 */
public class SettingsButtonEntity extends BaseEntity {
}
