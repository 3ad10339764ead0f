package com.soldanix.messaging.entities;

import com.soldanix.BaseRecord;

/**
 * Adds nothing to BaseRecord; a distinct type read from the "user" key.
 */
public class UserEntity extends BaseRecord {
}
