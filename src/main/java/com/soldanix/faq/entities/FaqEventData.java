/*
 * Feedback payload: the item id under JSON key faqI18nId, a positive flag and a message. Only
 * setters exist. message defaults to empty, positive to false and itemId to 0.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqEventData implements Serializable {

    @SerializedName("faqI18nId")
    private int itemId;

    @SerializedName("positive")
    private boolean positive;

    @SerializedName("message")
    private String message;

    public FaqEventData() {
        message = "";
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
