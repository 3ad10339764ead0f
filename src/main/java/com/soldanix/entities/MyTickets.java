/*
 * Carries text and styling for a ticket list and its details: three plain strings plus twelve
 * nested entities, one of them a Link, each read from the JSON key named on it. clone replaces
 * each of the twelve shallow-copied references with its own copy. isValid checks the strings for
 * null, then each nested entity for presence and validity, and the inherited styling last.
 */
package com.soldanix.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.tickets.entities.MyTicketDetails;
import com.soldanix.tickets.entities.MyTicketStatus;
import com.soldanix.tickets.entities.MyTicketsBonuses;
import com.soldanix.tickets.entities.MyTicketsEmpty;
import com.soldanix.tickets.entities.MyTicketsHeader;
import com.soldanix.tickets.entities.MyTicketsOpenNew;
import com.soldanix.tickets.entities.MyTicketsWaitingMessages;
import com.soldanix.tickets.entities.Ticket;

public class MyTickets extends BaseEntity {

    @Expose
    @SerializedName("ticketsTitle")
    private String ticketsTitle = "";

    @Expose
    @SerializedName("openText")
    private String openText = "";

    @Expose
    @SerializedName("noTickets")
    private String noTicketsText = "";

    /**
     * Checked by Link.isValid, which allows an empty image URL but rejects a non-empty one that
     * URLUtil.isValidUrl refuses.
     */
    @Expose
    @SerializedName("link")
    private Link link = new Link();

    @Expose
    @SerializedName("bonuses")
    private MyTicketsBonuses myTicketsBonuses = new MyTicketsBonuses();

    @Expose
    @SerializedName("messages")
    private MyTicketsWaitingMessages myTicketsWaitingMessages = new MyTicketsWaitingMessages();

    @Expose
    @SerializedName("header")
    private MyTicketsHeader myTicketsHeader = new MyTicketsHeader();

    /**
     * Open and closed tickets share the MyTicketStatus type under the separate JSON keys
     * openTicket and closedTicket, so each keeps its own values.
     */
    @Expose
    @SerializedName("openTicket")
    private MyTicketStatus myTicketOpen = new MyTicketStatus();

    @Expose
    @SerializedName("closedTicket")
    private MyTicketStatus myTicketClosed = new MyTicketStatus();

    @Expose
    @SerializedName("empty")
    private MyTicketsEmpty myTicketsEmpty = new MyTicketsEmpty();

    @Expose
    @SerializedName("ticket")
    private Ticket ticket = new Ticket();

    @Expose
    @SerializedName("details")
    private MyTicketDetails myTicketDetails = new MyTicketDetails();

    @Expose
    @SerializedName("openNewButton")
    private MyTicketsOpenNew myTicketsOpenNew = new MyTicketsOpenNew();

    /**
     * Plain BaseEntity values carrying only the shared text and styling fields, checked by the
     * base isValid.
     */
    @Expose
    @SerializedName("assigneeName")
    private BaseEntity assigneeName = new BaseEntity();

    @Expose
    @SerializedName("subject")
    private BaseEntity subject = new BaseEntity();

    public MyTickets() {
        super();
    }

    /**
     * Getters return the stored objects, not copies, so changes made through them affect this
     * instance.
     */
    public BaseEntity getAssigneeName() {
        return assigneeName;
    }

    public BaseEntity getSubject() {
        return subject;
    }

    public Link getLink() {
        return link;
    }

    public String getTicketsTitle() {
        return ticketsTitle;
    }

    public String getOpenText() {
        return openText;
    }

    public MyTicketsBonuses getMyTicketsBonuses() {
        return myTicketsBonuses;
    }

    public MyTicketsWaitingMessages getMyTicketsWaitingMessages() {
        return myTicketsWaitingMessages;
    }

    public MyTicketsHeader getMyTicketsHeader() {
        return myTicketsHeader;
    }

    public MyTicketsOpenNew getMyTicketsOpenNew() {
        return myTicketsOpenNew;
    }

    public MyTicketStatus getMyTicketOpen() {
        return myTicketOpen;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public MyTicketStatus getMyTicketClosed() {
        return myTicketClosed;
    }

    public MyTicketDetails getMyTicketDetails() {
        return myTicketDetails;
    }

    public String getNoTicketsText() {
        return noTicketsText;
    }

    public MyTicketsEmpty getMyTicketsEmpty() {
        return myTicketsEmpty;
    }

    /**
     * Setters accept null without complaint. A null field is reported only when isValid runs, and
     * it makes clone throw NullPointerException.
     */
    public void setTicketsTitle(String ticketsTitle) {
        this.ticketsTitle = ticketsTitle;
    }

    public void setOpenText(String openText) {
        this.openText = openText;
    }

    public void setNoTicketsText(String noTicketsText) {
        this.noTicketsText = noTicketsText;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public void setMyTicketsBonuses(MyTicketsBonuses myTicketsBonuses) {
        this.myTicketsBonuses = myTicketsBonuses;
    }

    public void setMyTicketsWaitingMessages(MyTicketsWaitingMessages myTicketsWaitingMessages) {
        this.myTicketsWaitingMessages = myTicketsWaitingMessages;
    }

    public void setMyTicketsHeader(MyTicketsHeader myTicketsHeader) {
        this.myTicketsHeader = myTicketsHeader;
    }

    public void setMyTicketOpen(MyTicketStatus myTicketOpen) {
        this.myTicketOpen = myTicketOpen;
    }

    public void setMyTicketClosed(MyTicketStatus myTicketClosed) {
        this.myTicketClosed = myTicketClosed;
    }

    public void setMyTicketsEmpty(MyTicketsEmpty myTicketsEmpty) {
        this.myTicketsEmpty = myTicketsEmpty;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public void setMyTicketDetails(MyTicketDetails myTicketDetails) {
        this.myTicketDetails = myTicketDetails;
    }
    public void setMyTicketsOpenNew(MyTicketsOpenNew myTicketsOpenNew) {
        this.myTicketsOpenNew = myTicketsOpenNew;
    }

    public void setAssigneeName(BaseEntity assigneeName) {
        this.assigneeName = assigneeName;
    }

    public void setSubject(BaseEntity subject) {
        this.subject = subject;
    }

    /**
     * super.clone ends in Object.clone, which copies every field shallowly, so each nested
     * reference is replaced here. Without these lines the copy and the original would share and
     * jointly mutate the same nested entities. The three String fields stay shared, which is
     * harmless because Strings are immutable.
     */
    @Override
    public MyTickets clone() throws CloneNotSupportedException {
        MyTickets cloneObject = (MyTickets) super.clone();
        cloneObject.link = link.clone();
        cloneObject.myTicketsBonuses = (MyTicketsBonuses) myTicketsBonuses.clone();
        cloneObject.myTicketsWaitingMessages = (MyTicketsWaitingMessages) myTicketsWaitingMessages.clone();
        cloneObject.myTicketsHeader = (MyTicketsHeader) myTicketsHeader.clone();
        cloneObject.myTicketOpen = myTicketOpen.clone();
        cloneObject.myTicketClosed = myTicketClosed.clone();
        cloneObject.myTicketsEmpty = (MyTicketsEmpty) myTicketsEmpty.clone();
        cloneObject.ticket = (Ticket) ticket.clone();
        cloneObject.myTicketDetails = myTicketDetails.clone();
        cloneObject.myTicketsOpenNew = (MyTicketsOpenNew) myTicketsOpenNew.clone();
        cloneObject.assigneeName = assigneeName.clone();
        cloneObject.subject = subject.clone();
        return cloneObject;
    }

    /**
     * Checks stop at the first failure. For example, a null openText logs mOpenText and returns
     * false before noTicketsText or any nested entity is examined. A nested failure is logged
     * twice: first by the nested entity under its own field name, then here under the parent name.
     */
    @Override
    public boolean isValid() {
        if (ticketsTitle == null) {
            printInvalidField("mTicketsTitle");
            return false;
        }
        if (openText == null) {
            printInvalidField("mOpenText");
            return false;
        }
        if (noTicketsText == null) {
            printInvalidField("mNoTicketsText");
            return false;
        }
        if (link == null || !link.isValid()) {
            printInvalidField("mLink");
            return false;
        }
        if (myTicketsBonuses == null || !myTicketsBonuses.isValid()) {
            printInvalidField("mMyTicketsBonuses");
            return false;
        }
        if (myTicketsWaitingMessages == null || !myTicketsWaitingMessages.isValid()) {
            printInvalidField("mMyTicketsWaitingMessages");
            return false;
        }
        if (myTicketsHeader == null || !myTicketsHeader.isValid()) {
            printInvalidField("mMyTicketsHeader");
            return false;
        }
        if (myTicketOpen == null || !myTicketOpen.isValid()) {
            printInvalidField("mMyTicketOpen");
            return false;
        }
        if (myTicketClosed == null || !myTicketClosed.isValid()) {
            printInvalidField("mMyTicketClosed");
            return false;
        }
        if (myTicketsEmpty == null || !myTicketsEmpty.isValid()) {
            printInvalidField("mMyTicketsEmpty");
            return false;
        }
        if (ticket == null || !ticket.isValid()) {
            printInvalidField("mTicket");
            return false;
        }
        if (myTicketDetails == null || !myTicketDetails.isValid()) {
            printInvalidField("mMyTicketDetails");
            return false;
        }
        if (myTicketsOpenNew == null || !myTicketsOpenNew.isValid()) {
            printInvalidField("mMyTicketsOpenNew");
            return false;
        }
        // subject is checked before assigneeName, so when both fail only subject is reported.
        if (subject == null || !subject.isValid()) {
            printInvalidField("subject");
            return false;
        }
        if (assigneeName == null || !assigneeName.isValid()) {
            printInvalidField("assigneeName");
            return false;
        }
        // The inherited fontColor, fontStyle and fontSize checks run only after every
        // ticket-specific field has passed.
        return super.isValid();
    }
}
