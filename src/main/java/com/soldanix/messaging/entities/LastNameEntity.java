package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseEntity; read from the all-lowercase "lastname" key.
 */
public class LastNameEntity extends BaseEntity {
}
