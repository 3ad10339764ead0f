/*
 * Adds nothing to BaseEntity. It shares its simple name with java.lang.System, which it shadows
 * inside this package.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class System extends BaseEntity {
}
