/*
 * Read-only Gson model of an event result: a feedbackId and type, title and message strings. The
 * constructor makes the strings empty, so absent keys read as empty rather than null, and
 * feedbackId stays 0.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqEventResult implements Serializable {

    @SerializedName("feedbackId")
    private int feedbackId;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    public FaqEventResult() {
        type = "";
        title = "";
        message = "";
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getFeedbackId() {
        return feedbackId;
    }
}
