/*
 * Adds no fields, constructor logic or checks to BaseEntity.
 */
package com.soldanix.tickets.entities;

import com.soldanix.entities.BaseEntity;

public class MyTicketsWaitingMessages extends BaseEntity {

    public MyTicketsWaitingMessages() {
        super();
    }
}
