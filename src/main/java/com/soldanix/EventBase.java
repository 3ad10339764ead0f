package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every event carries an EventLocation under "soldanix", created up front. For Java serialization to
 * work, it must be Serializable as well.
 */
public class EventBase implements Serializable {

    @SerializedName("soldanix")
    protected EventLocation soldaNixInfo = new EventLocation();

    public EventBase() {

    }

    public void setSoldaNixInfo(EventLocation soldaNixInfo) {
        this.soldaNixInfo = soldaNixInfo;
    }
}
