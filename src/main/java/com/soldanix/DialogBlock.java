/*
 * Gson model that wraps one FeedbackDialogConfig under the "dialog" key; the field starts as an
 * empty config rather than null.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class DialogBlock extends com.soldanix.entities.BaseEntity {

    @SerializedName(value = "dialog")
    private FeedbackDialogConfig dialog = new FeedbackDialogConfig();

    public DialogBlock() {}

    public FeedbackDialogConfig getDialog() {
        return dialog;
    }
}
