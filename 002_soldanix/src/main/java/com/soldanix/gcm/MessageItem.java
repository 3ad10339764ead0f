package com.soldanix.gcm;

import com.soldanix.gson.annotations.SerializedName;

/**
 * One push message. Text containing "in-app action" is parsed again as a nested payload.
 */
public class MessageItem {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
