/*
 * Builds a live chat message from server JSON: reads type, timestamp, read flag, id, roles and
 * image URL, and hands the nested "message" object to the injected parser. The type string maps to
 * int constants, and "regular" is refined by the content's own type. Direction comes from roles,
 * with outgoing meaning the roles include "customer". Equality and hash use only content and
 * timestamp. The no-arg constructor skips injection, so such instances are filled only through
 * setters.
 */
package com.soldanix.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanix.ChatMessageParser;
import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.data.model.message.TextMessageContent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live chat message representation
 */
public class LiveChatSystemMessage {

    /**
     * Int codes produced by the JSON constructor; -1 marks an unrecognised type string.
     */
    public static final int TYPE_REGULAR_SYSTEM_MESSAGE = 0;
    public static final int TYPE_BONUS_PRESENTED_MESSAGE = 1;
    public static final int TYPE_AGENT_JOINED_MESSAGE = 2;
    public static final int TYPE_AGENT_LEFT_MESSAGE = 3;
    public static final int TYPE_CUSTOMER_LEFT_MESSAGE = 4;
    public static final int TYPE_INTERNAL_MESSAGE = 5;
    public static final int TYPE_TICKET_CLOSED = 6;
    public static final int TYPE_CANNED_RESPONSE = 7;
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_QUICKRESPONSE = 9;
    public static final int TYPE_CARDDECK = 10;

    public static final String ROLE_CUSTOMER = "customer";

    /**
     * Empty by default; optString also yields "" when the key is missing.
     */
    private String timestamp = "";

    private int type;


    @Nullable
    private ChatMessageContent chatMessageContent;
    @Nullable
    private List<String> fromRoles;

    private String imageUrl = "";

    private boolean read;

    /**
     * The JSON constructor stores -1 when "conversationMessageId" is absent.
     */
    private long messageId = 0;

    @Inject
    ChatMessageParser contentFactory;

    @Inject
    @Named("expose")
    Gson gson;

    public LiveChatSystemMessage() {

    }

    public LiveChatSystemMessage(@NonNull JSONObject jsonObject) {
        // Injection must precede parseContent and the Gson call, which use the injected fields.
        injectDependencies();

        // A missing key gives "", which no switch case matches, so the type becomes -1.
        String messageType = jsonObject.optString("messageType");
        timestamp = jsonObject.optString("timestamp");
        // Only an exact 1 counts as read, e.g. "read":1 is true while 0, "yes" or a missing key is
        // false.
        read = (jsonObject.optInt("read") == 1);
        messageId = jsonObject.optLong("conversationMessageId", -1);

        // getJSONObject throws when the value is not an object; that is logged and the content
        // stays null.
        if (jsonObject.has("message")) {
            JSONObject messageContentJsonObj = null;
            try {
                messageContentJsonObj = jsonObject.getJSONObject("message");
            } catch (JSONException e) {
                PrettyLogger.error("LiveChatSystemMessage -> Error parse ChatMessageContent : " + e.toString());
            }
            if(messageContentJsonObj != null) {
                parseContent(messageContentJsonObj);

                // Copied into the content only when it was parsed and the id is 0 or more.
                if(chatMessageContent != null && messageId >= 0){
                    chatMessageContent.setConversationMessageId(messageId);
                }
            }

        } else {
            PrettyLogger.error("LiveChatSystemMessage -> There isn't tag :message");
        }

        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        // The roles array is read back as JSON text and parsed by Gson; a missing key gives "",
        // for which Gson returns null, so isOutgoing is false.
        fromRoles = gson.fromJson(jsonObject.optString("roles"), listType);
        // isNull is true for a missing key or JSON null, leaving imageUrl as "".
        if (!jsonObject.isNull("imageUrl")) {
            imageUrl = jsonObject.optString("imageUrl");
        }

        // E.g. "regular" with valid image content becomes TYPE_IMAGE (8); with null or invalid
        // content it stays TYPE_REGULAR_SYSTEM_MESSAGE (0).
        switch (messageType) {
            case "regular":
                setType(TYPE_REGULAR_SYSTEM_MESSAGE);
                if(chatMessageContent != null && chatMessageContent.isValid()){
                    if(chatMessageContent.isType("image")){
                        setType(TYPE_IMAGE);
                    }
                    else if(chatMessageContent.isType("quickresponse")){
                        setType(TYPE_QUICKRESPONSE);
                    }
                    else if(chatMessageContent.isType("carddeck")){
                        setType(TYPE_CARDDECK);
                    }
                }

                break;
            case "bonus-presented":
                setType(TYPE_BONUS_PRESENTED_MESSAGE);
                break;
            case "agent-joined":
                setType(TYPE_AGENT_JOINED_MESSAGE);
                break;
            case "agent-left":
                setType(TYPE_AGENT_LEFT_MESSAGE);
                break;
            case "customer-left":
                setType(TYPE_CUSTOMER_LEFT_MESSAGE);
                break;
            case "internal":
                setType(TYPE_INTERNAL_MESSAGE);
                break;
            case "ticket-closed":
                setType(TYPE_TICKET_CLOSED);
                break;
            case "canned-response":
                setType(TYPE_CANNED_RESPONSE);
                break;
            default:
                // unknown message type
                setType(-1);
                break;
        }
    }

    private void parseContent(JSONObject content) {
        // The parser's result is stored as is and may be null.
        chatMessageContent = contentFactory.parseMessage(content);
    }

    public void setChatMessageContent(@Nullable ChatMessageContent chatMessageContent) {
        this.chatMessageContent = chatMessageContent;
    }

    private void injectDependencies() {
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public String getText() {
        // Null for missing, invalid or non-text content.
        if (chatMessageContent != null && chatMessageContent.isValid() && chatMessageContent instanceof TextMessageContent) {
            return ((TextMessageContent) chatMessageContent).getText();
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    public List<String> getFromRoles() {
        return fromRoles;
    }

    public void setFromRoles(List<String> fromRoles) {
        this.fromRoles = fromRoles;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    public ChatMessageContent getChatMessageContent() {
        return chatMessageContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass never equals this class.
        if (o == null || getClass() != o.getClass()) return false;

        LiveChatSystemMessage message = (LiveChatSystemMessage) o;

        // Type, read flag, id, roles and image URL are ignored, so two messages with equal content
        // and timestamp are equal.
        if (chatMessageContent != null ? !chatMessageContent.equals(message.getChatMessageContent())
                : message.getChatMessageContent() != null) return false;
        return timestamp != null ? timestamp.equals(message.timestamp) : message.timestamp == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping hashing consistent with it.
        int result = chatMessageContent != null ? chatMessageContent.hashCode() : 0;
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    public boolean isRead() {
        return read;
    }

    public void setIsRead(boolean read) {
        this.read = read;
    }

    public boolean isIncoming() {
        // Also true when roles are null, since isOutgoing is then false.
        return !isOutgoing();
    }

    public boolean isOutgoing() {
        if (fromRoles != null) {
            // Only the exact lowercase "customer" role counts as outgoing.
            return fromRoles.contains(ROLE_CUSTOMER);
        }
        return false;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
