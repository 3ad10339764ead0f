/*
 * Gson model for one ticket in the list: id, subject, status, waiting messages, bonuses, assignee
 * and time strings. Tickets order by id.
 */
package com.soldanix.tickets.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.PrettyLogger;

public class TicketEntity implements Comparable<TicketEntity> {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("subject")
    private String subject = "";

    @Expose
    @SerializedName("status")
    private String status = "";

    @Expose
    @SerializedName("messagesWaiting")
    private int messagesWaiting;

    @SerializedName("bonuses")
    private int bonuses;

    /**
     * This and the time fields have no default. They stay null when the JSON omits them, unlike
     * subject and status, which default to an empty string.
     */
    @Expose
    @SerializedName("assigneeName")
    private String assigneeName;

    @Expose
    @SerializedName("lastMessageTime")
    private String lastMessageTime;

    @Expose
    @SerializedName("openedTime")
    private String openedTime;

    @Expose
    @SerializedName("closedTime")
    private String closedTime;


    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getStatus() {
        return status;
    }

    public int getMessagesWaiting() {
        return messagesWaiting;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public String getOpenedTime() {
        return openedTime;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public int getBonuses() {
        return bonuses;
    }

    @Override
    public int compareTo(TicketEntity another) {
        int result = 0;
        // A null argument is logged and yields 0, meaning "equal", instead of throwing.
        if (another == null) {
            PrettyLogger.error(" compareTo-> another == null");
        } else {
            // Comparing boxed ids avoids the overflow that subtracting them could cause. Example:
            // id 3 against id 7 gives a negative result, so 3 sorts first.
            result =  Integer.valueOf(this.getId()).compareTo(another.getId());
        }

        return result;
    }
}
