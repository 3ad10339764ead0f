/*
 * Holds the draft of an outgoing message: typed text as primary text, and a secondary text with
 * the id of the button that produced it. The presenter stores a picked file's path as secondary
 * text. check reports whether there is anything to send.
 */
package com.soldanix;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldanix.system.Condition;

public class PendingContent implements Condition {
    /**
     * -1 means no attach button is recorded; clearSecondary and clearAll restore this value.
     */
    private int buttonId = -1;
    @Nullable
    private String primaryText;
    @Nullable
    private String secondaryText;

    @Nullable
    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(@Nullable String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public int getButtonId() {
        return buttonId;
    }

    void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    void clearSecondary() {
        buttonId = -1;
        secondaryText = null;
    }

    void clearAll() {
        clearSecondary();
        primaryText = null;
    }

    @Override
    public boolean check() {
        return !TextUtils.isEmpty(primaryText) || !TextUtils.isEmpty(secondaryText);
    }

    /**
     * Unlike clearAll, leaves buttonId as it is.
     */
    public void clearTexts() {
        primaryText = null;
        secondaryText = null;
    }
}
