/*
 * Base entity with a border color for quick-response styles. It is valid only when the color is
 * non-empty and the parent checks then pass.
 */
package com.soldanix.messaging.entities.quickresponse;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class QResponseEntity extends BaseEntity {

    @Expose
    @SerializedName("borderColor")
    @NonNull
    private String borderColor = "";

    @NonNull
    public String getBorderColor() {
        return borderColor;
    }

    /**
     * The color is checked first, so a null or empty color is the failure reported even when
     * parent fields are also wrong.
     */
    @Override
    public boolean isValid() {
        if (borderColor == null || borderColor.isEmpty()) {
            BaseEntity.printInvalidField("borderColor");
            return false;
        }
        return super.isValid();
    }

    @Override
    public QResponseEntity clone() throws CloneNotSupportedException {
        QResponseEntity qResponse = (QResponseEntity)super.clone();
        // Strings are immutable, so sharing the reference is enough.
        qResponse.borderColor = borderColor;
        return qResponse;
    }
}
