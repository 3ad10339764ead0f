package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseEntity; read from the all-lowercase "firstname" key.
 */
public class FirstNameEntity extends BaseEntity {
}
