/*
 * Gson model for one push message, read from the "text" JSON field.
 */
package com.soldanix.gcm;

import com.google.gson.annotations.SerializedName;

public class MessageItem {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
