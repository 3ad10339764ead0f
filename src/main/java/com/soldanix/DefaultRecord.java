package com.soldanix;

/**
 * Declares no members of its own; all state and behaviour come from BaseEntity.
 */
public class DefaultRecord extends com.soldanix.entities.BaseEntity {
}
