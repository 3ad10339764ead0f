/*
 * Declares no members of its own; all its content comes from BaseEntity.
 */
package com.soldanix.faq.entities;

import com.soldanix.entities.BaseEntity;

public class FaqTitle extends BaseEntity {
}
