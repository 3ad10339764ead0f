/*
 * Describes one FAQ item: title, subtitle, link, description, a position and owner info, where
 * each string starts empty and ownerInfo starts as a fresh BaseEntity. Identity is narrower than
 * the data: equals and hashCode use only title and description, so position, subtitle, link and
 * ownerInfo never affect comparisons or hash-based collections.
 */
package com.soldanix.messaging.entities;

public class FaqEntity {

    private String title = "";
    private String subtitle = "";
    private String link = "";
    private String description = "";
    private int position;
    private BaseEntity ownerInfo = new BaseEntity();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOwnerInfo(BaseEntity ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaqEntity faqEntity = (FaqEntity) o;

        // Null-safe comparison, since setters can store null; two entries with equal titles and
        // descriptions match even if their links or positions differ.
        if (title != null ? !title.equals(faqEntity.title) : faqEntity.title != null)
            return false;
        return description != null ? description.equals(faqEntity.description) : faqEntity.description == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; e.g. title "A" (hash 65) and description "" (hash 0)
        // give 31 * 65 + 0 = 2015.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
