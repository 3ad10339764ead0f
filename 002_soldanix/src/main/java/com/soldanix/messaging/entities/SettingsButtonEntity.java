package com.soldanix.messaging.entities;

import com.soldanix.BaseRecord;

/**
 * Adds nothing to BaseRecord; a distinct type read from the "settingsButton" key.
 */
public class SettingsButtonEntity extends BaseRecord {
}
