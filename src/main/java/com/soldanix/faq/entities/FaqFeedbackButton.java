/*
 * Parent of the yes and no feedback buttons. It adds one dialog to the BaseEntity data and
 * includes that dialog in clone and isValid.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class FaqFeedbackButton extends BaseEntity {

    @SerializedName("dialog")
    private FaqButtonDialog dialog;

    public FaqFeedbackButton() {
        dialog = new FaqButtonDialog();
    }

    public FaqButtonDialog getFaqButtonDialog() {
        return dialog;
    }

    /**
     * Cloning the dialog also copies its message and button, so the whole tree is copied. A null
     * dialog throws here.
     */
    @Override
    public FaqFeedbackButton clone() throws CloneNotSupportedException {
        final FaqFeedbackButton cloneObject = (FaqFeedbackButton) super.clone();
        cloneObject.dialog = dialog.clone();
        return cloneObject;
    }

    /**
     * An invalid dialog fails the button before the base check runs.
     */
    @Override
    public boolean isValid() {
        if (dialog == null || !dialog.isValid()) {
            printInvalidField("mFaqButtonDialog");
            return false;
        }
        return super.isValid();
    }
}
