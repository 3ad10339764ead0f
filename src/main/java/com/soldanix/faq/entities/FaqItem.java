/*
 * Gson model of one FAQ entry: two numeric ids, a restricted flag, title, bodyUrl, preview and
 * vote counts. The text fields default to empty for absent keys. votes has no default and no
 * setter.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqItem implements Serializable {

    @SerializedName("id")
    private int id;

    /**
     * A second id, separate from id, read from the key faq_item_i18n_id.
     */
    @SerializedName("faq_item_i18n_id")
    private int itemI18nId;

    @SerializedName("restricted")
    private boolean restricted;

    @SerializedName("title")
    private String title;

    @SerializedName("bodyUrl")
    private String bodyUrl;

    @SerializedName("preview")
    private String preview;

    /**
     * Not initialized, so getFaqVote returns null when the JSON lacks votes; check for null before
     * reading the counts.
     */
    @SerializedName("votes")
    private FaqVote votes;

    public FaqItem() {
        title = "";
        bodyUrl = "";
        preview = "";
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public String getPreview() {
        return preview;
    }

    public FaqVote getFaqVote() {
        return votes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    public int getItemI18nId() {
        return itemI18nId;
    }

    public void setItemI18nId(int itemI18nId) {
        this.itemI18nId = itemI18nId;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }
}
