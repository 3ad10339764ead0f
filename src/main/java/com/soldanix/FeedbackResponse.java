/*
 * Gson model of a feedback exchange: type defaults to "faq.feedback" and data is set by the
 * caller. result has no setter, so it stays null unless Gson fills it.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;
import com.soldanix.faq.entities.FaqEventResult;

import java.io.Serializable;

public class FeedbackResponse implements Serializable {

    @SerializedName("type")
    private String type = "faq.feedback";
    @SerializedName("result")
    private FaqEventResult result;
    @SerializedName("data")
    private FeedbackData data;

    public FeedbackResponse() {}

    public void setData(FeedbackData data) {
        this.data = data;
    }

    public FaqEventResult getResult() {
        return result;
    }
}
