/*
 * Gson model that holds a ticket header read from the JSON key "header". clone() gives the copy
 * its own cloned header. isValid() fails on a missing or invalid header before it defers to the
 * BaseEntity checks, and it logs the failing field name.
 */
package com.soldanix.tickets.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class MyTicketDetails extends BaseEntity {

    @SerializedName("header")
    private MyTicketsHeader myTicketsHeader = new MyTicketsHeader();

    public MyTicketsHeader getMyTicketsHeader() {
        return myTicketsHeader;
    }

    public void setMyTicketsHeader(MyTicketsHeader myTicketsHeader) {
        this.myTicketsHeader = myTicketsHeader;
    }

    @Override
    public MyTicketDetails clone() throws CloneNotSupportedException {
        MyTicketDetails details = (MyTicketDetails) super.clone();

        // The header must be non-null here. The copy then points at its own header clone, not this
        // object's.
        details.myTicketsHeader = ((MyTicketsHeader) this.myTicketsHeader.clone());

        return details;
    }

    @Override
    public boolean isValid() {
        if (myTicketsHeader == null || !myTicketsHeader.isValid()) {
            BaseEntity.printInvalidField("mMyTicketsHeader");
            return false;
        } else {
            return super.isValid();
        }
    }
}
