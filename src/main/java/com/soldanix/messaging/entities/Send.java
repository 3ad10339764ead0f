/*
 * Adds nothing to BaseEntity; all of its state and behaviour are inherited.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class Send extends BaseEntity {
}
