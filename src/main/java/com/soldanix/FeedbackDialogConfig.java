/*
 * Gson style and text settings for a feedback dialog. It adds a button style, submit, hint, title,
 * agent-message and claim strings, and a Message to the BaseEntity style fields. Each field starts
 * as "" or an empty object, so the getters return non-null values unless the JSON sets a field to
 * null. claim has no getter.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.Message;

public class FeedbackDialogConfig extends com.soldanix.entities.BaseEntity {

    @SerializedName(value = "button")
    private ButtonConfig button = new ButtonConfig();

    @SerializedName(value = "submit")
    private String submit = "";

    @SerializedName(value = "messageHint")
    private String messageHint = "";

    @SerializedName(value = "title")
    private String title = "";

    @SerializedName(value = "messageAgent")
    private String messageAgent = "";

    @SerializedName(value = "claim")
    private String claim = "";
    
    @SerializedName(value = "message")
    private Message message = new Message();

    public FeedbackDialogConfig() {}

    public Message getMessage() {
        return message;
    }

    public String getMessageHint() {
        return messageHint;
    }

    public String getSubmit() {
        return submit;
    }

    public String getTitle() {
        return title;
    }

    public String getMessageAgent() {
        return messageAgent;
    }

    public ButtonConfig getButton() {
        return button;
    }
}
