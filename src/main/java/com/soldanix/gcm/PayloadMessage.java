/*
 * Gson model of one entry in a payload's "messages" list: the text to show and an optional system
 * message that the handler keeps as the ticket status.
 */
package com.soldanix.gcm;

import com.google.gson.annotations.SerializedName;

public class PayloadMessage {

    @SerializedName("text")
    private String text;

    @SerializedName("systemMessage")
    private String systemMessage;

    public String getText() {
        return text;
    }

    public String getSystemMessage() {
        return systemMessage;
    }
}
