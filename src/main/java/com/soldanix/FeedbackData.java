/*
 * Serializable Gson payload for one FAQ feedback: an i18n id, whether the feedback is positive,
 * and a message that defaults to "". It has setters only and is attached to a FeedbackResponse
 * under "data".
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackData implements Serializable {

    @SerializedName("faqI18nId")
    private int faqI18nId;
    @SerializedName("message")
    private String message = "";
    @SerializedName("positive")
    private boolean positive;

    public FeedbackData() {}

    public void setFaqI18nId(int faqI18nId) {
        this.faqI18nId = faqI18nId;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
