package com.soldanix.gcm;

import com.google.gson.annotations.SerializedName;

/**
 * An action from a push. The id builds the report URL, key, message and timestamp go into reports,
 * and callbackName and callbackData go to callbacks.
 */
public class InAppAction {

    @SerializedName("callbackName")
    private String callbackName;

    @SerializedName("callbackData")
    private String callbackData;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("key")
    private String key;

    @SerializedName("id")
    private long id;

    @SerializedName("message")
    private String message;

    public String getCallbackName() {
        return callbackName;
    }

    public String getCallbackData() {
        return callbackData;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
