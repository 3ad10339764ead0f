/*
 * Holds the text and styling values shared by the entity classes as strings that default to empty.
 * Subclasses add nested entities, override clone to copy them, and chain isValid down to the
 * checks here. Those checks reject null and malformed colour or size values and log the offending
 * field through printInvalidField.
 */
package com.soldanix.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.PrettyLogger;
import com.soldanix.RegexMatcher;

import java.io.Serializable;

public class BaseEntity implements Serializable, Cloneable {
    @SerializedName("fontColor")
    protected String fontColor = "";
    @SerializedName("fontStyle")
    protected String fontStyle = "";
    @SerializedName("fontFamily")
    protected String fontFamily = "";
    @SerializedName("fontSize")
    protected String fontSize = "";
    @SerializedName("fontSizeUnit")
    protected String fontSizeUnit = "";
    @SerializedName("text")
    protected String text = "";
    @SerializedName("backgroundColor")
    protected String backgroundColor = "";
    @SerializedName("backgroundImage")
    protected String backgroundImage = "";
    @SerializedName("backgroundImageRepeat")
    protected String backgroundImageRepeat = "";

    public BaseEntity() {
        super();
    }

    public String getText() {
        return text;
    }

    public String getBackgroundImageRepeat() {
        return backgroundImageRepeat;
    }

    /**
     * Returns the field stored under the JSON key backgroundImage, so the getter and setter names
     * differ from the key.
     */
    public String getBackgroundImageUrl() {
        return backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontSizeUnit() {
        return fontSizeUnit;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontSizeUnit(String fontSizeUnit) {
        this.fontSizeUnit = fontSizeUnit;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImage = backgroundImageUrl;
    }

    public void setBackgroundImageRepeat(String backgroundImageRepeat) {
        this.backgroundImageRepeat = backgroundImageRepeat;
    }

    /**
     * Object.clone makes a shallow copy, which is enough here because every field is an immutable
     * String. Subclasses replace their nested object fields after calling this.
     */
    @Override
    public BaseEntity clone() throws CloneNotSupportedException {
        return (BaseEntity) super.clone();
    }

    /**
     * Checks run in order and stop at the first failure, which is logged by name.
     */
    public boolean isValid() {
        // Empty is allowed. Otherwise the value must be a 3- or 6-digit hex colour with a leading
        // #, so #fff and #1A2B3C pass while #ffff and red fail.
        if (fontColor == null || (!fontColor.isEmpty() && !RegexMatcher.matchesRegex(fontColor, "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$"))) {
            printInvalidField ("fontColor");
            return false;
        }
        if (fontStyle == null) {
            printInvalidField ("fontStyle");
            return false;
        }
        // Empty is allowed. Otherwise only digits with at most one dot are accepted, so 12, 12.5
        // and .5 pass while 12px and 1.2.3 fail.
        if (fontSize == null || (!fontSize.isEmpty() && !RegexMatcher.matchesRegex(fontSize, "^\\d*\\.?\\d*$"))) {
            printInvalidField ("fontSize");
            return false;
        }
        return true;
    }

    /**
     * Static, so classes outside this hierarchy, such as Link and LandingPage, log failures in the
     * same format.
     */
    public static void printInvalidField (String fieldName) {
        PrettyLogger.error(fieldName + " is invalid ");
    }
}
