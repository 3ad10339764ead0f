package com.soldanix.messaging.entities;

import com.soldanix.BaseRecord;

/**
 * Adds no members to BaseRecord; it differs from its siblings only by type.
 */
public class TicketEntity extends BaseRecord {
}
