/*
 * Base for typed chat message payloads. Each subclass fixes a type string, which Gson serializes
 * and which alone decides equality, hash code and the base validity check. Subclasses add their
 * own fields and a caption.
 */
package com.soldanix.data.model.message;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class ChatMessageContent implements Cloneable {
    @SerializedName("type")
    @Expose
    private String type;

    private long conversationMessageId;

    public ChatMessageContent(String type) {
        this.type = type;
    }

    public boolean isValid() {
        return type != null
                && !type.isEmpty();
    }

    /**
     * Two contents are equal when their type strings match, so any two text contents compare
     * equal; conversationMessageId and subclass fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessageContent)) return false;

        ChatMessageContent that = (ChatMessageContent) o;

        return getType() != null ? getType().equals(that.getType())
                : that.getType() == null;
    }

    @Override
    public int hashCode() {
        return getType() != null ? getType().hashCode() : 0;
    }

    public String getType() {
        return type;
    }

    /**
     * The comparison ignores case: for content of type "image", isType("IMAGE") is true, while
     * invalid content or an empty argument gives false.
     */
    public boolean isType(@NonNull String type){
        if(!isValid() || type == null || type.isEmpty()){
            return false;
        }
        return type.compareToIgnoreCase(this.type) == 0;
    }

    public abstract String getCaption();

    @Override
    public Object clone() throws CloneNotSupportedException {
        ChatMessageContent contentClone = (ChatMessageContent)super.clone();
        contentClone.type = this.type;
        return contentClone;
    }

    public long getConversationMessageId() {
        return conversationMessageId;
    }

    public void setConversationMessageId(long conversationMessageId) {
        this.conversationMessageId = conversationMessageId;
    }

    @Override
    public String toString() {
        return "ChatMessageContent{" +
                "conversationMessageId=" + conversationMessageId +
                ", type='" + type + '\'' +
                '}';
    }
}
