/*
 * Groups three styled parts of a quick-response layout: the question, stored under the JSON key
 * message, the selected style and the unselected style. None has a default, so each stays null
 * until its setter runs or deserialization fills it. Validation walks the parts in that order and
 * stops at the first one that is null or invalid, reporting only that part's label.
 */
package com.soldanix.messaging.entities.quickresponse;

import java.io.Serializable;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;

public class QResponseUICustom implements Serializable, Cloneable {

    @Expose
    @SerializedName("message")
    @NonNull
    private QResponseUIQuestion question;
    @Expose
    @SerializedName("selected")
    @NonNull
    private QResponseUISelected selected;
    @Expose
    @SerializedName("unselected")
    @NonNull
    private QResponseUIUnselected unselected;

    /**
     * References are copied, not cloned, so the copy and the original share all three parts.
     * Mutating a part shows in both objects, while calling a setter on one leaves the other
     * unchanged.
     */
    @Override
    public QResponseUICustom clone() throws CloneNotSupportedException {
        QResponseUICustom custom = (QResponseUICustom)super.clone();
        custom.question = this.question;
        custom.selected = this.selected;
        custom.unselected = this.unselected;
        return custom;
    }

    /**
     * Example: with a valid question and a selected style whose border color is empty, the second
     * check fails and the unselected part is never examined.
     */
    public boolean isValid() {
        if (question == null || !question.isValid()) {
            BaseEntity.printInvalidField("qResponseUIQuestion");
            return false;
        }

        if (selected == null || !selected.isValid()) {
            BaseEntity.printInvalidField("qResponseUISelected");
            return false;
        }

        if (unselected == null || !unselected.isValid()) {
            BaseEntity.printInvalidField("qResponseUIUnselected");
            return false;
        }
        return true;
    }

    @NonNull
    public QResponseUIQuestion getqResponseUIQuestion() {
        return question;
    }

    public void setqResponseUIQuestion(@NonNull QResponseUIQuestion qResponseUIQuestion) {
        this.question = qResponseUIQuestion;
    }

    @NonNull
    public QResponseUISelected getqResponseUISelected() {
        return selected;
    }

    public void setqResponseUISelected(@NonNull QResponseUISelected qResponseUISelected) {
        this.selected = qResponseUISelected;
    }

    @NonNull
    public QResponseUIUnselected getqResponseUIUnselected() {
        return unselected;
    }

    public void setqResponseUIUnselected(@NonNull QResponseUIUnselected qResponseUIUnselected) {
        this.unselected = qResponseUIUnselected;
    }
}
