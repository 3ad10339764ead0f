/*
 * Wraps a single Link and is not a BaseEntity, so it has no styling fields of its own. clone gives
 * the copy its own Link, and isValid passes only when that Link is present and valid, logging
 * mLink otherwise.
 */
package com.soldanix.entities;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class LandingPage implements Serializable, Cloneable {
    @SerializedName("link")
    private Link link = new Link();

    public LandingPage() {
    }

    public Link getLink() {
        return link;
    }

    @Override
    public LandingPage clone() throws CloneNotSupportedException {
        LandingPage cloneObject = (LandingPage) super.clone();
        cloneObject.link = link.clone();
        return cloneObject;
    }

    public boolean isValid() {
        if (link == null || !link.isValid()) {
            BaseEntity.printInvalidField("mLink");
            return false;
        }
        return true;
    }


}
