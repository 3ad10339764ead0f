/*
 * Holds a card's parts under fixed JSON keys: a postback-selected entity, a button entity, a
 * message, and a title-above-image flag that defaults to true. Each field starts with a fresh
 * default and has no setter, so other values come only from deserialization.
 */
package com.soldanix.messaging.entities.cards;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class Card implements Serializable, Cloneable {

    @Expose
    @SerializedName("postbackSelected")
    private BaseEntity postbackSelected = new BaseEntity();
    @Expose
    @SerializedName("button")
    private BaseEntity button = new BaseEntity();
    @Expose
    @SerializedName("titleAboveImage")
    private boolean titleAboveImage = true;
    @Expose
    @SerializedName("message")
    private Message message = new Message();

    public BaseEntity getPostbackSelected() {
        return postbackSelected;
    }

    public BaseEntity getButton() {
        return button;
    }

    public boolean isTitleAboveImage() {
        return titleAboveImage;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Object.clone copies the flag and the references, and then each of the three nested fields is
     * replaced by what its own clone returns. A null nested field makes this throw
     * NullPointerException.
     */
    @Override
    public Card clone() throws CloneNotSupportedException {
        Card card = (Card)super.clone();
        card.postbackSelected = postbackSelected.clone();
        card.button = button.clone();
        card.message = message.clone();
        return card;
    }
}
