/*
 * The constructor fixes type to faq.feedback. data can only be set and result only read, so
 * callers supply data and result comes from deserialized JSON.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqEvent implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private FaqEventData data;

    @SerializedName("result")
    private FaqEventResult result;

    public FaqEvent() {
        type = "faq.feedback";
    }

    public void setFaqEventData(FaqEventData faqEventData) {
        data = faqEventData;
    }

    public FaqEventResult getFaqEventResult() {
        return result;
    }
}
