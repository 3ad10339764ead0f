/*
 * Serializable Gson model of one FAQ entry: an id, a second id stored under faq_item_i18n_id, a
 * title, a preview and a body URL. The strings default to "" and the ints to 0. FaqSectionsAdapter
 * matches top questions against getId, and it also uses a bare FaqItem that holds only a title as
 * a section header row.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqItem implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("faq_item_i18n_id")
    private int faqItemI18nId;
    @SerializedName("title")
    private String title = "";
    @SerializedName("preview")
    private String preview = "";
    @SerializedName("bodyUrl")
    private String bodyUrl = "";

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

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    public int getFaqItemI18nId() {
        return faqItemI18nId;
    }

    public void setFaqItemI18nId(int faqItemI18nId) {
        this.faqItemI18nId = faqItemI18nId;
    }
}
