/*
 * Pairs a conversation id with one message's content, both fixed at construction. Gson writes the
 * two @Expose fields, and only those when it excludes unmarked fields.
 */
package com.soldanix;

import com.google.gson.annotations.Expose;
import com.soldanix.data.model.message.ChatMessageContent;

/**
 * Body of message: one message into an existing conversation.
 */
public class SendMessagePayload {
    /**
     * Must name a conversation that already exists; this class does not check it.
     */
    @Expose
    private String conversationId;

    @Expose
    private ChatMessageContent content;

    public SendMessagePayload(String conversationId, ChatMessageContent content) {
        this.conversationId = conversationId;
        this.content = content;
    }
}
