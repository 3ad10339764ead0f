/*
 * Gson model for the empty tickets screen: an image string plus title, message and new-button
 * parts, all marked @Expose. clone() gives the copy its own clones of the three nested entities.
 */
package com.soldanix.tickets.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class MyTicketsEmpty extends BaseEntity {

    @Expose
    @SerializedName("image")
    private String image = "";

    @Expose
    @SerializedName("newButton")
    private BaseEntity newButton = new BaseEntity();

    @Expose
    @SerializedName("message")
    private BaseEntity message = new BaseEntity();

    @Expose
    @SerializedName("title")
    private BaseEntity title = new BaseEntity();

    public String getImage() {
        return image;
    }

    public BaseEntity getNewButton() {
        return newButton;
    }

    public BaseEntity getMessage() {
        return message;
    }

    public BaseEntity getTitle() {
        return title;
    }

    @Override
    public BaseEntity clone() throws CloneNotSupportedException {
        MyTicketsEmpty empty = (MyTicketsEmpty) super.clone();

        // Strings are immutable, so sharing the image reference is enough. The three entity parts
        // must be non-null, because each one is cloned.
        empty.image = this.image;
        empty.newButton = this.newButton.clone();
        empty.message = this.message.clone();
        empty.title = this.title.clone();

        return empty;
    }
}
