/*
 * Holds one chat message for SDK callers: its sender type, its text, its timestamp and an optional
 * copy of the structured content the message came from.
 */
package com.soldanix.callbacks.message;

import android.support.annotation.Nullable;

import com.soldanix.PrettyLogger;
import com.soldanix.data.model.message.ChatMessageContent;

/**
 * Message model to SoldaNix SDK
 * You can receive messages from supporter, customer and system sides
 */
public class MessageEntity {

    public enum Type {
        SYSTEM,
        SUPPORTER,
        CUSTOMER
    }

    private ChatMessageContent chatMessageContent;

    private Type type;
    private String message;
    private String timestamp;


    public MessageEntity(Type type, String message, String timestamp) {
        this(type, message, timestamp, null);
    }

    /**
     * Content is stored as a clone made by the content's own clone method, not as the passed
     * object; if cloning throws CloneNotSupportedException, the failure is only logged and the
     * content stays null.
     */
    public MessageEntity(Type type, String message, String timestamp,@Nullable ChatMessageContent content) {
        this.type = type;
        this.message = message;
        this.timestamp = timestamp;
        if(content != null){
            try {
                 chatMessageContent = (ChatMessageContent)content.clone();
            } catch (CloneNotSupportedException e) {
                PrettyLogger.error(" MessageEntity-> Error clone: "+e.toString());
            }

        }
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    /**
     * Null when no content was passed or when cloning failed.
     */
    @Nullable
    public ChatMessageContent getChatMessageContent() {
        return chatMessageContent;
    }
}
