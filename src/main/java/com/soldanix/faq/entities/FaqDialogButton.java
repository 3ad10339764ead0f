package com.soldanix.faq.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Declares no members of its own; all its content comes from BaseEntity.
 */
public class FaqDialogButton extends BaseEntity {
}
