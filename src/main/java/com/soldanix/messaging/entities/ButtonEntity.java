package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds no members to BaseEntity; it differs from its siblings only by type.
 */
public class ButtonEntity extends BaseEntity {
}
