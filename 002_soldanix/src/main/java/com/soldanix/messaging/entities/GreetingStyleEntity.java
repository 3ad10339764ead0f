package com.soldanix.messaging.entities;

import com.soldanix.BaseRecord;
import com.google.gson.annotations.SerializedName;

public class GreetingStyleEntity extends BaseRecord {

    /**
     * The empty default stays when the JSON has no "message" key.
     */
    @SerializedName("message")
    private String message = "";

    public String getMessage() {
        return message;
    }
}
