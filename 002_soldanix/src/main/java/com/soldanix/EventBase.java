package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every event carries a SoldaNixInfo under "soldanix", created up front. For Java serialization to
 * work, it must be Serializable as well.
 */
public class EventBase implements Serializable {

    @SerializedName("soldanix")
    protected SoldaNixInfo soldaNixInfo = new SoldaNixInfo();

    public EventBase() {

    }

    public void setSoldaNixInfo(SoldaNixInfo soldaNixInfo) {
        this.soldaNixInfo = soldaNixInfo;
    }
}
