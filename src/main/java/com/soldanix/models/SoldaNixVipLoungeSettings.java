/*
 * Settings entity holding one Link. clone replaces the copied link with its clone, and validity
 * needs a non-null, valid link before the parent checks run.
 */
package com.soldanix.models;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Link;

public class SoldaNixVipLoungeSettings extends BaseEntity {

    @SerializedName("link")
    private Link link = new Link();

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    @Override
    public SoldaNixVipLoungeSettings clone() throws CloneNotSupportedException {
        SoldaNixVipLoungeSettings vipLoungeSettings = (SoldaNixVipLoungeSettings)super.clone();
        vipLoungeSettings.link = link.clone();
        return vipLoungeSettings;
    }

    @Override
    public boolean isValid() {
        // The link is checked before the parent, so a bad link is reported as mLink even when
        // parent fields are also invalid.
        if (link == null || !link.isValid()) {
            BaseEntity.printInvalidField("mLink");
            return false;
        }
        return super.isValid();
    }
}
