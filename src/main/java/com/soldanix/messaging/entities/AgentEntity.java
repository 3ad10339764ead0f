package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

/**
 * Adds nothing to BaseRecord; a distinct type read from the "agent" key.
 */
public class AgentEntity extends BaseEntity {
}
