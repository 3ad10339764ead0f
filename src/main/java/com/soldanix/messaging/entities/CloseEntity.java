package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseEntity; a distinct type read from the "close" key.
 */
public class CloseEntity extends BaseEntity {
}
