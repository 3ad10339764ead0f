/*
 * Holds the four values of a chat start, set once in the constructor and never changed. With a
 * Gson built to exclude fields without @Expose, only these four marked fields are written.
 */
package com.soldanix;

import com.google.gson.annotations.Expose;
import com.soldanix.data.model.message.ChatMessageContent;

import java.util.Map;

/**
 * Body of initiate_chat: the first message of a conversation and who sends it.
 */
public class ChatInitPayload {
    @Expose
    private String userId;

    @Expose
    private String appId;

    @Expose
    private ChatMessageContent content;

    @Expose
    private Map<String, String> userAttributes;

    public ChatInitPayload(String userId, String appId, ChatMessageContent content, Map<String, String> userAttributes) {
        this.userId = userId;
        this.appId = appId;
        this.content = content;
        this.userAttributes = userAttributes;
    }
}
