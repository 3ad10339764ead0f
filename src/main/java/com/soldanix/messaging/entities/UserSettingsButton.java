/*
 * Holds the "show" flag read from JSON. It has no default, so isShow may return null.
 */
package com.soldanix.messaging.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class UserSettingsButton extends BaseEntity {

    @SerializedName("show")
    private Boolean mShow;

    public Boolean isShow() {
        return mShow;
    }
}
