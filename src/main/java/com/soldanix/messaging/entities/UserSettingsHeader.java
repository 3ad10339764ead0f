/*
 * Wraps the close-button node read from the "close" key. clone gives the copy its own clone of
 * that node. isValid fails when the node is null or invalid, and otherwise runs the inherited
 * checks.
 */
package com.soldanix.messaging.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class UserSettingsHeader extends BaseEntity {

    @SerializedName("close")
    private UserSettingsCloseButton mUserSettingsCloseButton = new UserSettingsCloseButton();

    public UserSettingsCloseButton getUserSettingsCloseButton() {
        return mUserSettingsCloseButton;
    }

    public void setUserSettingsCloseButton(UserSettingsCloseButton pUserSettingsCloseButton) {
        mUserSettingsCloseButton = pUserSettingsCloseButton;
    }

    @Override
    public UserSettingsHeader clone() throws CloneNotSupportedException {
        UserSettingsHeader lUserSettingsHeader = (UserSettingsHeader) super.clone();

        // The cast is needed because UserSettingsCloseButton inherits clone unchanged. A null
        // button here throws NullPointerException.
        lUserSettingsHeader.mUserSettingsCloseButton = (UserSettingsCloseButton) mUserSettingsCloseButton.clone();

        return lUserSettingsHeader;
    }

    @Override
    public boolean isValid() {
        if (mUserSettingsCloseButton == null || !mUserSettingsCloseButton.isValid()) {
            printInvalidField("mUserSettingsCloseButton");
            return false;
        }

        return super.isValid();
    }
}
