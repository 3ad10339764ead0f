package com.soldanix;

/**
 * Declares no members of its own; all state and behaviour come from BaseRecord.
 */
public class DefaultRecord extends com.soldanix.entities.BaseEntity {
}
