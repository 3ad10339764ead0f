package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Card data with an image, a text location and a label.
 */
public class ChatCard {
    /**
     * Defaults keep the getters non-null when a key is absent and the default constructor runs.
     */
    @SerializedName("image")
    private String image = "";

    @SerializedName("textLocation")
    private String textLocation = "";

    @SerializedName("label")
    private DefaultRecord label = new DefaultRecord();

    public DefaultRecord getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public String getTextLocation() {
        return textLocation;
    }
}
