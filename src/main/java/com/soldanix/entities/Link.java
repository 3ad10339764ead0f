/*
 * Describes a link as an image URL, a text location and a styled Label, decoded by Gson from the
 * keys named on each field. clone copies the Label, and isValid checks the three fields in order,
 * stopping at the first failure and logging it through BaseEntity.printInvalidField.
 */
package com.soldanix.entities;

import java.io.Serializable;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

public class Link implements Serializable, Cloneable {
    @SerializedName("image")
    private String imageUrl = "";
    @SerializedName("textLocation")
    private String textLocation = "";
    @SerializedName("label")
    private Label label = new Label();

    public Link() {
    }

    public Label getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTextLocation(String textLocation) {
        this.textLocation = textLocation;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    @Override
    public Link clone() throws CloneNotSupportedException {
        // Only the Label needs replacing because the two String fields are immutable. A null label
        // makes this throw NullPointerException.
        Link cloneObject = (Link) super.clone();
        cloneObject.label = (Label) label.clone();
        return cloneObject;
    }

    public boolean isValid() {
        if (imageUrl == null || (!imageUrl.isEmpty() && !URLUtil.isValidUrl(imageUrl))) {
            BaseEntity.printInvalidField("mImageUrl");
            return false;
        }
        if (textLocation == null) {
            BaseEntity.printInvalidField("mTextLocation");
            return false;
        }
        if (label == null || !label.isValid()) {
            BaseEntity.printInvalidField("mLabel");
            return false;
        }
        return true;
    }
}
