/*
 * Typed node for the "lastname" key in UserSettings; it adds nothing to BaseEntity.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class LastName extends BaseEntity {
}
