/*
 * Holds a reply whose fields Gson writes under the JSON keys code, key, timestamp, callbackName
 * and message. The class has only setters, so its values leave the object through Gson's
 * field-based serialization.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class BridgeResponse {

    @SerializedName("code")
    private String code;

    @SerializedName("key")
    private String key;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("callbackName")
    private String callbackName;

    @SerializedName("message")
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
