/*
 * Extends the base entity with three nested entities, title, subtitle and link. Each starts as a
 * new empty instance and can be read but not replaced from outside.
 */
package com.soldanix.messaging.entities.cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class Message extends BaseEntity implements Cloneable {

    @Expose
    @SerializedName("subtitle")
    private BaseEntity subtitle = new BaseEntity();
    @Expose
    @SerializedName("link")
    private BaseEntity link = new BaseEntity();
    @Expose
    @SerializedName("title")
    private BaseEntity title = new BaseEntity();

    public BaseEntity getSubtitle() {
        return subtitle;
    }

    public BaseEntity getLink() {
        return link;
    }

    public BaseEntity getTitle() {
        return title;
    }

    /**
     * Starts from the parent clone, so the cast needs that call to return this runtime class. Each
     * nested reference is then replaced by its own clone, and a null one throws
     * NullPointerException.
     */
    @Override
    public Message clone() throws CloneNotSupportedException {
        Message message = (Message)super.clone();
        message.subtitle = subtitle.clone();
        message.link = link.clone();
        message.title = title.clone();
        return message;
    }
}
