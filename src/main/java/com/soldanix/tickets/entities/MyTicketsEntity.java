/*
 * Gson model for a tickets list response. The count is read from JSON on its own and is not taken
 * from the size of the items list.
 */
package com.soldanix.tickets.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyTicketsEntity {

    @SerializedName("count")
    private int count;

    @SerializedName("items")
    private List<TicketEntity> ticketEntityList = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<TicketEntity> getTicketEntityList() {
        return ticketEntityList;
    }
}
