package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Custom event whose data is held as a single string. timestamp and customData stay null until
 * set, and customerAppId defaults to 0.
 */
public class CustomEvent extends EventBase {

    @SerializedName("customerAppId")
    private long customerAppId;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("customData")
    private String customData;

    public CustomEvent() {

    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCustomerAppId(long customerAppId) {
        this.customerAppId = customerAppId;
    }
}
