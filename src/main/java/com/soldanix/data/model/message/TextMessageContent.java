/*
 * Text chat payload of type "text". Gson both writes and reads the text, and the text also serves
 * as the caption. A quick reply or a postback can be attached, but only for sending.
 */
package com.soldanix.data.model.message;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.PayloadReply;
import com.soldanix.PayloadRequest;

public class TextMessageContent extends ChatMessageContent {
    public TextMessageContent() {
        super("text");
    }

    @SerializedName("text")
    @Expose
    private String text;

    /**
     * deserialize = false means Gson writes this field to output but leaves it null when reading
     * incoming JSON.
     */
    @SerializedName("quick_reply")
    @Expose(deserialize = false)
    private @Nullable
    PayloadReply quickReply;

    @SerializedName("postback")
    @Expose(deserialize = false)
    private @Nullable
    PayloadRequest postback;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Valid content needs a non-null type and non-null text; an empty string still counts as
     * valid.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && text != null;
    }

    @Override
    public @Nullable String getCaption() {
        return text;
    }

    public void setQuickReply(@Nullable PayloadReply payloadReply){
        quickReply = payloadReply;
    }

    public void setPostback(@Nullable PayloadRequest payloadRequest) {
        postback = payloadRequest;
    }

    @Override
    public String toString() {
        return "TextMessageContent{" +
                "text='" + text + '\'' +
                ", quickReply=" + quickReply +
                '}';
    }

    /**
     * The base clone has already copied every field shallowly, so the quickReply and postback
     * objects are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TextMessageContent contentClone = (TextMessageContent)super.clone();
        contentClone.text = this.text;
        return contentClone;
    }
}
