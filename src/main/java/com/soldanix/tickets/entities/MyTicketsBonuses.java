/*
 * Adds no fields, constructor logic or checks to BaseEntity.
 */
package com.soldanix.tickets.entities;

import com.soldanix.entities.BaseEntity;

public class MyTicketsBonuses extends BaseEntity {

    public MyTicketsBonuses() {
        super();
    }
}
