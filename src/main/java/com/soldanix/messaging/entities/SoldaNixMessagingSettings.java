/*
 * Root of the messaging settings tree, which Gson reads from JSON. It holds six label and format
 * strings plus nested nodes for user, system, agent, greeting, timestamp, entry, FAQ, header, user
 * settings, link, quick-response UI and card. Every field starts non-null, so the null checks fail
 * only for values explicitly set or deserialized as null. clone replaces each nested reference
 * with that node's clone. isValid walks the fields in order and stops at the first null or invalid
 * one after naming it through printInvalidField.
 */
package com.soldanix.messaging.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Faq;
import com.soldanix.entities.Link;
import com.soldanix.entities.MessageEntry;
import com.soldanix.messaging.entities.cards.Card;
import com.soldanix.messaging.entities.quickresponse.QResponseUICustom;

public class SoldaNixMessagingSettings extends BaseEntity implements Cloneable {

    @Expose
    @SerializedName("done")
    private String mDone = "";
    @Expose
    @SerializedName("send")
    private String mSend = "";
    @Expose
    @SerializedName("newmessage")
    private String mNewMessage = "";
    @Expose
    @SerializedName("selectPicture")
    private String selectPicture = "";
    @Expose
    @SerializedName("dateFormat")
    private String mDateFormat = "";
    @Expose
    @SerializedName("socketConnectionError")
    private String mSocketConnectionError = "";

    /**
     * Each nested node starts as a fresh instance, so its getter returns non-null until a setter
     * or deserialization stores null.
     */
    @Expose
    @SerializedName("user")
    private User mUser = new User();
    /**
     * System here resolves to this package's entity class, which shadows java.lang.System
     * throughout the file.
     */
    @Expose
    @SerializedName("system")
    private System mSystem = new System();
    @Expose
    @SerializedName("agent")
    private Agent mAgent = new Agent();
    @Expose
    @SerializedName("greetingStyle")
    private Greeting mGreeting = new Greeting();
    @Expose
    @SerializedName("timestamp")
    private Timestamp mTimestamp = new Timestamp();
    @SerializedName("entry")
    private MessageEntry mMessageEntry = new MessageEntry();
    @Expose
    @SerializedName("faq")
    private Faq mFaq = new Faq();
    @Expose
    @SerializedName("header")
    private Header mHeader = new Header();
    @Expose
    @SerializedName("settings")
    private UserSettings mUserSettings = new UserSettings();
    @Expose
    @SerializedName("link")
    private Link mLink = new Link();
    @Expose
    @SerializedName("qr")
    private QResponseUICustom qResponseUI = new QResponseUICustom();
    @Expose
    @SerializedName("card")
    private Card mCard = new Card();

    public Link getLink() {
        return mLink;
    }

    public String getDone() {
        return mDone;
    }

    public String getSend() {
        return mSend;
    }

    public String getNewMessage() {
        return mNewMessage;
    }

    public String getSelectPicture() {
        return selectPicture;
    }

    public String getDateFormat() {
        return mDateFormat;
    }

    public Faq getFaq() {
        return mFaq;
    }

    public User getUser() {
        return mUser;
    }

    public System getSystem() {
        return mSystem;
    }

    public Agent getAgent() {
        return mAgent;
    }

    public MessageEntry getMessageEntry() {
        return mMessageEntry;
    }

    public String getSocketConnectionError() {
        return mSocketConnectionError;
    }

    public Greeting getGreeting() {
        return mGreeting;
    }

    public Timestamp getTimestamp() {
        return mTimestamp;
    }

    public Header getHeader() {
        return mHeader;
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }

    public QResponseUICustom getqResponseUI() {
        return qResponseUI;
    }

    public Card getCard() {
        return mCard;
    }

    public void setqResponseUI(QResponseUICustom pQResponseUI) {
        qResponseUI = pQResponseUI;
    }

    public void setDone(String pDone) {
        mDone = pDone;
    }

    public void setSend(String pSend) {
        mSend = pSend;
    }

    public void setNewMessage(String pNewMessage) {
        mNewMessage = pNewMessage;
    }

    public void setDateFormat(String pDateFormat) {
        mDateFormat = pDateFormat;
    }

    public void setSocketConnectionError(String pSocketConnectionError) {
        mSocketConnectionError = pSocketConnectionError;
    }

    public void setUser(User pUser) {
        mUser = pUser;
    }

    public void setSystem(System pSystem) {
        mSystem = pSystem;
    }

    public void setAgent(Agent pAgent) {
        mAgent = pAgent;
    }

    public void setGreeting(Greeting pGreeting) {
        mGreeting = pGreeting;
    }

    public void setTimestamp(Timestamp pTimestamp) {
        mTimestamp = pTimestamp;
    }

    public void setMessageEntry(MessageEntry pMessageEntry) {
        mMessageEntry = pMessageEntry;
    }

    public void setFaq(Faq pFaq) {
        mFaq = pFaq;
    }

    public void setHeader(Header pHeader) {
        mHeader = pHeader;
    }

    public void setUserSettings(UserSettings pUserSettings) {
        mUserSettings = pUserSettings;
    }

    public void setLink(Link pLink) {
        mLink = pLink;
    }

    @Override
    public SoldaNixMessagingSettings clone() throws CloneNotSupportedException {
        // The nested fields are reassigned below so the copy does not keep this instance's node
        // references. The string fields need no such step because strings are immutable.
        SoldaNixMessagingSettings lSoldaNixMessagingSettings = (SoldaNixMessagingSettings) super.clone();

        // Each nested field must be non-null here, because after something like setHeader(null)
        // this method throws NullPointerException. User, System, Agent, Greeting and Timestamp
        // need casts because they declare no clone of their own. The later calls compile without a
        // cast, so those types' clone methods return their own type.
        lSoldaNixMessagingSettings.mUser = (User) mUser.clone();
        lSoldaNixMessagingSettings.mSystem = (System) mSystem.clone();
        lSoldaNixMessagingSettings.mAgent = (Agent) mAgent.clone();
        lSoldaNixMessagingSettings.mGreeting = (Greeting) mGreeting.clone();
        lSoldaNixMessagingSettings.mTimestamp = (Timestamp) mTimestamp.clone();
        lSoldaNixMessagingSettings.mMessageEntry = mMessageEntry.clone();
        lSoldaNixMessagingSettings.mFaq = mFaq.clone();
        lSoldaNixMessagingSettings.mHeader = mHeader.clone();
        lSoldaNixMessagingSettings.mUserSettings = mUserSettings.clone();
        lSoldaNixMessagingSettings.mLink = mLink.clone();
        lSoldaNixMessagingSettings.qResponseUI = qResponseUI.clone();
        lSoldaNixMessagingSettings.mCard = mCard.clone();

        return lSoldaNixMessagingSettings;
    }

    /**
     * Checks the strings first, then the nested nodes in declaration order. The first failure logs
     * its field name and returns false, so later fields are neither checked nor logged.
     */
    @Override
    public boolean isValid() {

        {
            // The strings are checked only for null, so an empty label passes.
            if (mDone == null) {
                printInvalidField("mDone");
                return false;
            }
            if (mSend == null) {
                printInvalidField("mSend");
                return false;
            }
            if (mNewMessage == null) {
                printInvalidField("mNewMessage");
                return false;
            }
            if (selectPicture == null) {
                printInvalidField("selectPicture");
                return false;
            }
            if (mDateFormat == null) {
                printInvalidField("mDateFormat");
                return false;
            }
            if (mSocketConnectionError == null) {
                printInvalidField("mSocketConnectionError");
                return false;
            }
        }

        // The short-circuit || skips isValid on a null node, which avoids a NullPointerException.
        // Null and invalid nodes log the same field name.
        if (mUser == null || !mUser.isValid()) {
            printInvalidField("mUser");
            return false;
        }

        if (mSystem == null || !mSystem.isValid()) {
            printInvalidField("mSystem");
            return false;
        }

        if (mAgent == null || !mAgent.isValid()) {
            printInvalidField("mAgent");
            return false;
        }

        if (mGreeting == null || !mGreeting.isValid()) {
            printInvalidField("mGreeting");
            return false;
        }

        if (mTimestamp == null || !mTimestamp.isValid()) {
            printInvalidField("mTimestamp");
            return false;
        }

        if (mMessageEntry == null || !mMessageEntry.isValid()) {
            printInvalidField("mMessageEntry");
            return false;
        }

        if (mFaq == null || !mFaq.isValid()) {
            printInvalidField("mFaq");
            return false;
        }

        if (mHeader == null || !mHeader.isValid()) {
            printInvalidField("mHeader");
            return false;
        }

        if (mUserSettings == null || !mUserSettings.isValid()) {
            printInvalidField("mUserSettings");
            return false;
        }

        if (mLink == null || !mLink.isValid()) {
            printInvalidField("mLink");
            return false;
        }

        if (qResponseUI == null || !qResponseUI.isValid()) {
            printInvalidField("qResponseUI");
            return false;
        }

        // The inherited BaseEntity checks run only when every field checked above has passed.
        return super.isValid();
    }
}
