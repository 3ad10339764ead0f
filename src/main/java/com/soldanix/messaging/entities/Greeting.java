/*
 * Holds the greeting text read from the JSON key "message". Validation fails only when that text
 * is null, and otherwise defers to the inherited BaseEntity checks.
 */
package com.soldanix.messaging.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class Greeting extends BaseEntity {

    @SerializedName("message")
    private String mGreetingMessage = "";

    public String getGreetingMessage() {
        return mGreetingMessage;
    }

    public void setGreetingMessage(String pGreetingMessage) {
        mGreetingMessage = pGreetingMessage;
    }

    @Override
    public boolean isValid() {
        if (mGreetingMessage == null) {
            printInvalidField("mGreetingMessage");
            return false;
        }

        return super.isValid();
    }
}
