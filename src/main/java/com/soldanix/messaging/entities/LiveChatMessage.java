/*
 * A chat message value whose fields are filled by the nested Builder. Outside code gets getters
 * only, plus a setter for the optional ChatMessageContent. Equality and hashing look only at
 * message text and timestamp. Two messages with the same text and timestamp therefore count as
 * equal, whatever their type, image URL, formatted flag or content.
 */
package com.soldanix.messaging.entities;

import android.support.annotation.Nullable;

import com.soldanix.data.model.message.ChatMessageContent;

public class LiveChatMessage {
    private int type;
    private String message;
    private String imageUrl;
    private String timestamp;
    private boolean timestampFormatted;
    /**
     * Stays null when the builder never set it, so callers must check before use.
     */
    @Nullable
    private ChatMessageContent chatMessageContent;

    public boolean isTimestampFormatted() {
        return timestampFormatted;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) return true;

        if (pObject == null || getClass() != pObject.getClass()) return false;

        LiveChatMessage lLiveChatMessage = (LiveChatMessage) pObject;

        // Null-safe comparison: two null messages count as equal, while a null and a non-null
        // message do not.
        if (message != null ? !message.equals(lLiveChatMessage.message) : lLiveChatMessage.message != null)
            return false;
        return timestamp != null ? timestamp.equals(lLiveChatMessage.timestamp) : lLiveChatMessage.timestamp == null;

    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only message and timestamp, and a null field adds 0. For
        // example, when both are null the result is 31*0+0 = 0.
        int lResult = message != null ? message.hashCode() : 0;
        lResult = 31 * lResult + (timestamp != null ? timestamp.hashCode() : 0);
        return lResult;
    }

    @Nullable
    public ChatMessageContent getChatMessageContent() {
        return chatMessageContent;
    }

    public void setChatMessageContent(ChatMessageContent pChatMessageContent) {
        chatMessageContent = pChatMessageContent;
    }

    /**
     * The type is final and fixed at construction. Every other field is optional, and each setter
     * returns this for chaining.
     */
    public static class Builder {

        public final int type;
        public String message;
        public String imageUrl;
        public String timestamp;
        public boolean timestampFormatted;
        private ChatMessageContent chatMessageContent;

        public Builder(int pType) {
            type = pType;
        }

        public Builder message(String pMessage) {
            message = pMessage;
            return this;
        }

        public Builder imageUrl(String pImageUrl) {
            imageUrl = pImageUrl;
            return this;
        }

        public Builder timestamp(String pTimestamp) {
            timestamp = pTimestamp;
            return this;
        }

        public Builder isTimestampFormatted(boolean pIsTimestampFormatted) {
            this.timestampFormatted = pIsTimestampFormatted;
            return this;
        }

        public Builder setChatMessageContent(ChatMessageContent pChatMessageContent) {
            chatMessageContent = pChatMessageContent;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance, so later builder changes don't
         * alter messages already built. The ChatMessageContent reference itself is shared, not
         * copied.
         */
        public LiveChatMessage build() {
            LiveChatMessage liveChatMessage = new LiveChatMessage();
            liveChatMessage.type = this.type;
            liveChatMessage.message = this.message;
            liveChatMessage.imageUrl = this.imageUrl;
            liveChatMessage.timestamp = this.timestamp;
            liveChatMessage.timestampFormatted = this.timestampFormatted;
            liveChatMessage.chatMessageContent = this.chatMessageContent;

            return liveChatMessage;
        }
    }


    @Override
    public String toString() {
        // Lists every field, including those that equals ignores.
        return "LiveChatMessage{" + "mType=" + type + ", mMessage='" + message + '\'' + ", mImageUrl='" + imageUrl + '\'' + ", mTimestamp='" + timestamp + '\'' + ", mIsTimestampFormatted=" + timestampFormatted + ", " +
                "chatMessageContent=" + chatMessageContent + '}';
    }
}
