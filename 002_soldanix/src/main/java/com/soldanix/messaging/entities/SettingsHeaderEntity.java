package com.soldanix.messaging.entities;

import com.soldanix.BaseRecord;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps only the close record, which defaults to a new object.
 */
public class SettingsHeaderEntity extends BaseRecord {

    @SerializedName("close")
    private CloseEntity close = new CloseEntity();

    public CloseEntity getClose() {
        return close;
    }
}
