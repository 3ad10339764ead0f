/*
 * Gson model for a ticket status, with two parts read from the JSON keys "opened" and "closed".
 * clone() replaces both references that super.clone() copied with clones of the parts. isValid()
 * requires both parts to be present and valid before it calls the BaseEntity checks.
 */
package com.soldanix.tickets.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class MyTicketStatus extends BaseEntity {

    @SerializedName("opened")
    private TicketOpened ticketOpened = new TicketOpened();

    @SerializedName("closed")
    private TicketClosed ticketClosed = new TicketClosed();

    public TicketOpened getTicketOpened() {
        return ticketOpened;
    }

    public TicketClosed getTicketClosed() {
        return ticketClosed;
    }

    public void setTicketOpened(TicketOpened ticketOpened) {
        this.ticketOpened = ticketOpened;
    }

    public void setTicketClosed(TicketClosed ticketClosed) {
        this.ticketClosed = ticketClosed;
    }

    @Override
    public MyTicketStatus clone() throws CloneNotSupportedException {
        MyTicketStatus status = (MyTicketStatus) super.clone();

        // Both parts must be non-null here. Each one gets its own clone, so the copy is not tied
        // to this object's parts.
        status.ticketOpened = ((TicketOpened) ticketOpened.clone());
        status.ticketClosed = ((TicketClosed) ticketClosed.clone());

        return status;
    }

    @Override
    public boolean isValid() {
        // Opened is checked before closed. Only the first failing part is logged, and the closed
        // part is not examined when opened fails.
        if (ticketOpened == null || !ticketOpened.isValid()) {
            BaseEntity.printInvalidField("mTicketOpened");
            return false;
        } else if (ticketClosed == null || !ticketClosed.isValid()) {
            BaseEntity.printInvalidField("mTicketClosed");
            return false;
        } else {
            return super.isValid();
        }
    }
}
