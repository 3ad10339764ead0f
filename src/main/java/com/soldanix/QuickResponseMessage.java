/*
 * A chat message whose type label is quickresponse: a text caption plus a list of ReplyEntity
 * choices, both read from JSON. getCaption returns the text, and isValid accepts the message only
 * when the base checks pass, the text is non-empty and at least one reply is present.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.data.model.message.ChatMessageContent;

import java.util.ArrayList;

public class QuickResponseMessage extends ChatMessageContent {
  @SerializedName("text")
  @Expose
  private
  @Nullable
  String text;
  @SerializedName("quick_replies")
  @Expose
  private
  @Nullable
  ArrayList<ReplyEntity> quickReplies;

  public QuickResponseMessage() {
    super("quickresponse");
  }

  @Override
  public @Nullable String getCaption() {
    return text;
  }

  public @Nullable ArrayList<ReplyEntity> getQuickReplies() {
    return quickReplies;
  }

  @Override
  public boolean isValid() {
    // Example: text "Pick one" with an empty quick_replies array is invalid, and so is a null text
    // with a full list.
    return super.isValid() && null != text && !text.isEmpty() && null != quickReplies && !quickReplies.isEmpty();
  }

  @Override
  public String toString() {
    return "QuickResponseMessageContent{" +
            "text='" + text + '\'' +
            ", quickReplies=" + quickReplies +
            '}';
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // quickReplies goes through SoldaNixUtils.cloneList. text is a String and is shared as is.
    QuickResponseMessage cloneResponse = (QuickResponseMessage) super.clone();
    cloneResponse.text = this.text;
    cloneResponse.quickReplies = (ArrayList<ReplyEntity>) SoldaNixUtils.cloneList(this.quickReplies);
    return cloneResponse;
  }
}
