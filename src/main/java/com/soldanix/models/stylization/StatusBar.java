/*
 * Holds the status bar colour as a string that Gson maps to "color" and that defaults to empty. A
 * shallow clone is enough because the only field is an immutable String, and isValid rejects only
 * null, so an empty colour passes.
 */
package com.soldanix.models.stylization;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

import java.io.Serializable;

/**
 * Defines status bar styling.
 *
 */
public class StatusBar implements Cloneable, Serializable {
    @Expose
    @SerializedName("color")
    private String color = "";

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public StatusBar clone() throws CloneNotSupportedException {
        return (StatusBar) super.clone();
    }

    public boolean isValid() {
        if (color == null) {
            BaseEntity.printInvalidField("color");
            return false;
        }
        return true;
    }
}
