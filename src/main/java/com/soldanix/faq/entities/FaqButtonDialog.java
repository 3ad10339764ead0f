/*
 * Gson model of a dialog with five text fields, a nested Message and a nested FaqDialogButton.
 * FaqFeedbackButton holds one of these, so the yes and no buttons each own a dialog. The
 * constructor, clone and isValid work together on one rule: every field should be non-null. The
 * constructor fills defaults, clone copies the nested objects deeply, and isValid checks each
 * field before deferring to BaseEntity.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Message;

public class FaqButtonDialog extends BaseEntity {

    @SerializedName("submit")
    private String submit;

    @SerializedName("messageHint")
    private String messageHint;

    @SerializedName("title")
    private String title;

    @SerializedName("messageAgent")
    private String messageAgent;

    @SerializedName("claim")
    private String claim;

    @SerializedName("message")
    private Message message;

    @SerializedName("button")
    private FaqDialogButton faqDialogButton;

    /**
     * Gson uses this no-arg constructor, so keys missing from the JSON keep these empty or new
     * values. An explicit JSON null still overwrites them, and isValid then rejects the object.
     */
    public FaqButtonDialog() {
        submit = "";
        messageHint = "";
        title = "";
        messageAgent = "";
        claim = "";
        message = new Message();
        faqDialogButton = new FaqDialogButton();
    }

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

    public String getClaim() {
        return claim;
    }

    public FaqDialogButton getFaqDialogButton() {
        return faqDialogButton;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public void setMessageHint(String messageHint) {
        this.messageHint = messageHint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessageAgent(String messageAgent) {
        this.messageAgent = messageAgent;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setFaqDialogButton(FaqDialogButton faqDialogButton) {
        this.faqDialogButton = faqDialogButton;
    }

    /**
     * super.clone copies only references, so message and the button are cloned separately and the
     * copy shares no mutable nested object with the original. Strings are immutable and stay
     * shared. Both nested fields must be non-null here.
     */
    @Override
    public FaqButtonDialog clone() throws CloneNotSupportedException {
        final FaqButtonDialog cloneObject = (FaqButtonDialog) super.clone();
        cloneObject.message = (Message) message.clone();
        cloneObject.faqDialogButton = (FaqDialogButton) faqDialogButton.clone();
        return cloneObject;
    }

    /**
     * Checks fields in declaration order and stops at the first failure, passing its name to
     * printInvalidField. For example, a null title reports mTitle, and claim, message and the
     * button are never checked. Only when every field passes does the base check decide.
     */
    @Override
    public boolean isValid() {
        if (submit == null) {
            printInvalidField("mSubmit");
            return false;
        }

        if (messageHint == null) {
            printInvalidField("mMessageHint");
            return false;
        }

        if (title == null) {
            printInvalidField("mTitle");
            return false;
        }

        if (messageAgent == null) {
            printInvalidField("mMessageAgent");
            return false;
        }

        if (claim == null) {
            printInvalidField("mClaim");
            return false;
        }

        if (message == null || !message.isValid()) {
            printInvalidField("mMessage");
            return false;
        }

        if (faqDialogButton == null || !faqDialogButton.isValid()) {
            printInvalidField("mFaqDialogButton");
            return false;
        }
        return super.isValid();
    }

}
