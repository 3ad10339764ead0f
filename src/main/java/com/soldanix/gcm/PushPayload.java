/*
 * Gson model of a push payload: a type plus lists of messages and in-app actions, the latter under
 * the "in-app action" key. The field defaults keep the getters non-null when those fields are
 * absent from the JSON.
 */
package com.soldanix.gcm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PushPayload {
    @SerializedName("type")
    private String type = "";

    @SerializedName("messages")
    private List<MessageItem> messages = new ArrayList<>();

    @SerializedName("in-app action")
    private List<InAppAction> inAppActions = new ArrayList<>();

    public List<MessageItem> getMessages() {
        return messages;
    }

    public List<InAppAction> getInAppActions() {
        return inAppActions;
    }

    public String getType() {
        return type;
    }
}
