package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized FAQ event. Wire names come from SerializedName, and faq starts as an empty
 * ExtraMetrics, not null.
 */
public class FaqEvent extends EventBase {

    @SerializedName("customerAppId")
    private long customerAppId;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("faq")
    private ExtraMetrics faq = new ExtraMetrics();

    public FaqEvent() {}

    public void setFaq(ExtraMetrics faq) {
        this.faq = faq;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCustomerAppId(long customerAppId) {
        this.customerAppId = customerAppId;
    }
}
