package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Crash event that also carries the inherited "soldanix" block. crashData starts as an empty
 * report, timestamp stays null until set, and customerAppId defaults to 0.
 */
public class CrashEvent extends EventBase {

    @SerializedName("type")
    private String type = "";

    @SerializedName("crashData")
    private StackTraceReport crashData = new StackTraceReport();

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("customerAppId")
    private long customerAppId;

    public CrashEvent() {

    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCustomerAppId(long customerAppId) {
        this.customerAppId = customerAppId;
    }

    public void setCrashData(StackTraceReport crashData) {
        this.crashData = crashData;
    }
}
