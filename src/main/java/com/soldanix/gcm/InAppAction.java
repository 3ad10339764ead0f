/*
 * Gson model of one in-app action. The handler passes its callback name and data to registered
 * callbacks, and the reporter echoes its id, key, timestamp and message back to the server.
 */
package com.soldanix.gcm;

import com.google.gson.annotations.SerializedName;

public class InAppAction {

    @SerializedName("key")
    private String key;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("message")
    private String message;

    @SerializedName("callbackName")
    private String callbackName;

    @SerializedName("callbackData")
    private String callbackData;

    /**
     * Sent as a decimal string to identify the action in ack and fault requests, and 0 when the
     * JSON has no id.
     */
    @SerializedName("id")
    private long id;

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
