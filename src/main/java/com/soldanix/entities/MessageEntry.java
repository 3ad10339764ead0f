/*
 * Groups five nested entities (message, send, done, search and close) with the base styling
 * fields, each read from its own JSON key. clone gives the copy its own instance of each nested
 * entity. isValid requires all five to be present and valid before applying the inherited font
 * checks.
 */
package com.soldanix.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.faq.entities.Close;
import com.soldanix.messaging.entities.Done;
import com.soldanix.messaging.entities.Send;

public class MessageEntry extends BaseEntity {
    @SerializedName("message")
    private Message message = new Message();

    @SerializedName("send")
    private Send send = new Send();

    @SerializedName("done")
    private Done done = new Done();

    @SerializedName("search")
    private Search search = new Search();

    @SerializedName("close")
    private Close close = new Close();

    public MessageEntry() {
        super();
    }

    public Search getSearch() {
        return search;
    }

    public Message getMessage() {
        return message;
    }

    public Send getSend() {
        return send;
    }

    public Done getDone() {
        return done;
    }

    public Close getClose() {
        return close;
    }

    /**
     * Setters store the given reference without copying and accept null, which isValid then
     * rejects.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public void setSend(Send send) {
        this.send = send;
    }

    public void setDone(Done done) {
        this.done = done;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public void setClose(Close close) {
        this.close = close;
    }

    /**
     * Each nested field must be non-null here, since a null stored through a setter makes this
     * throw NullPointerException.
     */
    @Override
    public MessageEntry clone() throws CloneNotSupportedException {
        MessageEntry cloneObject = (MessageEntry) super.clone();
        cloneObject.message = (Message) message.clone();
        cloneObject.send = (Send) send.clone();
        cloneObject.done = (Done) done.clone();
        cloneObject.search = (Search) search.clone();
        cloneObject.close = (Close) close.clone();
        return cloneObject;
    }

    /**
     * Stops at the first failure, and a failing nested entity logs its own field first. For
     * example, an invalid fontColor in message logs fontColor and then mMessage.
     */
    @Override
    public boolean isValid() {
        if (message == null || !message.isValid()) {
            printInvalidField("mMessage");
            return false;
        }
        if (send == null || !send.isValid()) {
            printInvalidField("mSend");
            return false;
        }
        if (done == null || !done.isValid()) {
            printInvalidField("mDone");
            return false;
        }
        if (search == null || !search.isValid()) {
            printInvalidField("mSearch");
            return false;
        }
        if (close == null || !close.isValid()) {
            printInvalidField("mClose");
            return false;
        }
        return super.isValid();
    }
}
