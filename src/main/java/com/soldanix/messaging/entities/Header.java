/*
 * Pairs a title string with a nested settings-button node, read from the JSON keys "title" and
 * "settingsButton". clone gives the copy its own clone of the button. isValid requires a non-null
 * title and a non-null, valid button before it runs the inherited checks.
 */
package com.soldanix.messaging.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class Header extends BaseEntity {

    @SerializedName("title")
    private String mMessagingTitle = "";
    @SerializedName("settingsButton")
    private UserSettingsButton mUserSettingsButton = new UserSettingsButton();

    public UserSettingsButton getUserSettingsButton() {
        return mUserSettingsButton;
    }

    public String getMessagingTitle() {
        return mMessagingTitle;
    }

    public void setMessagingTitle(String pMessagingTitle) {
        mMessagingTitle = pMessagingTitle;
    }

    public void setUserSettingsButton(UserSettingsButton pUserSettingsButton) {
        mUserSettingsButton = pUserSettingsButton;
    }

    @Override
    public Header clone() throws CloneNotSupportedException {
        Header lHeader = (Header) super.clone();

        // The cast is needed because UserSettingsButton declares no clone of its own. The title
        // needs no copy because strings are immutable.
        lHeader.mUserSettingsButton = (UserSettingsButton) mUserSettingsButton.clone();

        return lHeader;
    }

    @Override
    public boolean isValid() {
        if (mMessagingTitle == null) {
            printInvalidField("mMessagingTitle");
            return false;
        }

        if (mUserSettingsButton == null || !mUserSettingsButton.isValid()) {
            printInvalidField("mUserSettingsButton");
            return false;
        }

        return super.isValid();
    }
}
