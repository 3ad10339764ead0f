/*
 * Holds the messaging screen texts and nested style records that Gson fills from a JSON payload.
 * Each field is bound to its key by @SerializedName and starts as an empty string or a new object,
 * so a key the payload omits still leaves a non-null value behind its getter. Nested records are
 * reached by chaining getters, for example getHeader().getSettingsButton() or
 * getSettings().getEmail().
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;
import com.soldanix.ChatCard;
import com.soldanix.entities.MessageEntry;
import com.soldanix.entities.Faq;
import com.google.gson.annotations.SerializedName;

public class MessagingStringsEntity extends BaseEntity {

    @SerializedName("done")
    private String done = "";

    @SerializedName("send")
    private String send = "";

    /**
     * Unlike the text fields around it, the "link" key maps to a ChatCard record, so its default
     * is a new ChatCard rather than an empty string.
     */
    @SerializedName("link")
    private ChatCard link = new ChatCard();

    /**
     * The JSON key is all lowercase "newmessage". Renaming the field is harmless, but the key must
     * match the payload.
     */
    @SerializedName("newmessage")
    private String newMessage = "";

    /**
     * Kept as raw text; this class neither checks nor parses the pattern.
     */
    @SerializedName("dateFormat")
    private String dateFormat = "";

    @SerializedName("socketConnectionError")
    private String socketConnectionError = "";

    @SerializedName("user")
    private UserEntity user = new UserEntity();

    @SerializedName("system")
    private SystemEntity system = new SystemEntity();

    @SerializedName("agent")
    private AgentEntity agent = new AgentEntity();

    @SerializedName("greetingStyle")
    private GreetingStyleEntity greetingStyle = new GreetingStyleEntity();

    @SerializedName("timestamp")
    private TimestampEntity timestamp = new TimestampEntity();

    /**
     * MessageEntry and Faq come from com.soldanix.entities, so their defaults are whatever their
     * no-argument constructors produce.
     */
    @SerializedName("entry")
    private MessageEntry entry = new MessageEntry();

    @SerializedName("faq")
    private Faq faq = new Faq();

    /**
     * This "header" maps to HeaderEntity, while the "header" key inside settings maps to
     * SettingsHeaderEntity, so the same key name yields different record types.
     */
    @SerializedName("header")
    private HeaderEntity header = new HeaderEntity();

    @SerializedName("settings")
    private SettingsEntity settings = new SettingsEntity();

    public ChatCard getLink() {
        return link;
    }

    public String getSend() {
        return send;
    }

    public String getNewMessage() {
        return newMessage;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public Faq getFaq() {
        return faq;
    }

    public UserEntity getUser() {
        return user;
    }

    public SystemEntity getSystem() {
        return system;
    }

    public AgentEntity getAgent() {
        return agent;
    }

    public MessageEntry getEntry() {
        return entry;
    }

    public String getSocketConnectionError() {
        return socketConnectionError;
    }

    public GreetingStyleEntity getGreetingStyle() {
        return greetingStyle;
    }

    public TimestampEntity getTimestamp() {
        return timestamp;
    }

    public HeaderEntity getHeader() {
        return header;
    }

    public SettingsEntity getSettings() {
        return settings;
    }
}
