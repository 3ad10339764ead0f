package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized FAQ event. Wire names come from SerializedName, and faq starts as an empty
 * Dimensions, not null.
 */
public class FaqEvent extends EventBase {

    @SerializedName("customerAppId")
    private long customerAppId;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("faq")
    private Dimensions faq = new Dimensions();

    public FaqEvent() {}

    public void setFaq(Dimensions faq) {
        this.faq = faq;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCustomerAppId(long customerAppId) {
        this.customerAppId = customerAppId;
    }
}
