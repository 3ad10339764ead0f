/*
 * Typed node for the settings' "timestamp" key; it adds nothing to BaseEntity.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class Timestamp extends BaseEntity {
}
