/*
 * Holds app configuration read from JSON: switches for live chat, VIP lounge, FAQ, landing page
 * and tickets, a badge count, two page URLs, a user identifier and nested app settings. Each field
 * maps to the JSON key in its annotation, callers read values through getters, and only the app
 * settings can be replaced after creation.
 */
package com.soldanix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {

    /**
     * Keys missing from the JSON leave Java defaults: false for the flags, 0 for badgeCount and
     * null for the strings.
     */
    @SerializedName("liveChat")
    private boolean liveChatEnabled;
    @SerializedName("vipLounge")
    private boolean vipLoungeEnabled;
    @SerializedName("faq")
    private boolean faqEnabled;
    @SerializedName("landingPage")
    private boolean landingPageEnabled;
    @SerializedName("myTickets")
    private boolean myTicketsEnabled;
    @SerializedName("badgeCount")
    private int badgeCount;
    @SerializedName("vipLoungeUrl")
    private String vipLoungeUrl;
    @SerializedName("landingPageUrl")
    private String landingPageUrl;
    /**
     * Starts as a new instance so getAppSettings returns an object before any JSON is read, though
     * the setter can still store null.
     */
    @SerializedName("app")
    private SoldaNixAppSettings appSettings = new SoldaNixAppSettings();
    @SerializedName("userIdentifier")
    private String userIdentifier;

    public SoldaNixAppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(SoldaNixAppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public boolean isLiveChatEnabled() {
        return liveChatEnabled;
    }

    public boolean isVipLoungeEnabled() {
        return vipLoungeEnabled;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getVipLoungeUrl() {
        return vipLoungeUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public boolean isFaqEnabled() {
        return faqEnabled;
    }

    public boolean isLandingPageEnabled() {
        return landingPageEnabled;
    }

    public boolean isMyTicketsEnabled() {
        return myTicketsEnabled;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * The name every FAQ body page ends in ("<item id>/faq"). Pages are cached under their URL, so
     * a cached URL holding it is a cached FAQ page.
     */
    public String getFaqFileName() {
        // Constant, independent of every field.
        return "/faq";
    }
}
