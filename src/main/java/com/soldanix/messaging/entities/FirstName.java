/*
 * Typed node for the "firstname" key in UserSettings; it adds nothing to BaseEntity.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class FirstName extends BaseEntity {
}
