/*
 * Gson model for one element of the JSON array carried in a push's "msg" extra. A key absent from
 * the JSON keeps these initial values, so it reads as "" or an empty list.
 */
package com.soldanix.gcm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GcmPayload {

    @SerializedName("type")
    private String type = "";

    @SerializedName("messages")
    private List<PayloadMessage> messages = new ArrayList<>();

    @SerializedName("in-app action")
    private List<InAppAction> inAppActions = new ArrayList<>();

    public List<PayloadMessage> getMessages() {
        return messages;
    }

    public List<InAppAction> getInAppActions() {
        return inAppActions;
    }

    public String getType() {
        return type;
    }
}
