package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseRecord; read from the all-lowercase "lastname" key.
 */
public class LastNameEntity extends BaseEntity {
}
