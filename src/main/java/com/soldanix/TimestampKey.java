/*
 * Gson data holder written as {"timestamp": ..., "key": ...}; it has only setters, so values leave
 * only through serialization.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class TimestampKey {

    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("key")
    private String key;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
