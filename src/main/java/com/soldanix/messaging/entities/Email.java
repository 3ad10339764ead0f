/*
 * Typed node for the "email" key in UserSettings; it adds nothing to BaseEntity.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class Email extends BaseEntity {
}
