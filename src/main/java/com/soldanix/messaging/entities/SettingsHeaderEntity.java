/*
 * Settings header holding a close entity from the "close" key; it starts as a new CloseEntity, and
 * only a getter exists.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class SettingsHeaderEntity extends BaseEntity {

    @SerializedName("close")
    private CloseEntity close = new CloseEntity();

    public CloseEntity getClose() {
        return close;
    }
}
