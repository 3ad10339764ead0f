package com.soldanix;

import com.soldanix.tickets.entities.TicketEntity;

/**
 * Told which ticket the user tapped in the ticket list.
 */
public interface TicketOpenListener {

    void openTicket(TicketEntity ticket);
}
