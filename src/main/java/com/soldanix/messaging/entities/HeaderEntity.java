/*
 * Header settings with a title and a nested settings button, read by Gson from the "title" and
 * "settingsButton" keys; both start non-null on construction, and only getters are defined.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class HeaderEntity extends BaseEntity {

    @SerializedName("title")
    private String title = "";

    @SerializedName("settingsButton")
    private SettingsButtonEntity settingsButton = new SettingsButtonEntity();

    public SettingsButtonEntity getSettingsButton() {
        return settingsButton;
    }

    public String getTitle() {
        return title;
    }
}
