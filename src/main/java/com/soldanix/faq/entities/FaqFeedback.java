/*
 * Gson model for the feedback screen: two text fields, yes and no buttons that each carry a
 * dialog, and a Label. It does not extend BaseEntity, so it implements clone and isValid itself.
 * It still reports failures through the static BaseEntity.printInvalidField, which keeps its
 * messages in the same form as the other models.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Label;

import java.io.Serializable;

public class FaqFeedback implements Serializable, Cloneable {

    @SerializedName("backToFaq")
    private String backToFaq;

    @SerializedName("vipLounge")
    private String vipLounge;

    @SerializedName("yesButton")
    private FaqYesButton yesButton;

    @SerializedName("noButton")
    private FaqNoButton noButton;

    @SerializedName("label")
    private Label label;

    /**
     * Every field starts non-null, so keys missing from the JSON never trip the null checks in
     * isValid.
     */
    public FaqFeedback() {
        backToFaq = "";
        vipLounge = "";
        yesButton = new FaqYesButton();
        noButton = new FaqNoButton();
        label = new Label();
    }

    public FaqYesButton getFaqYesButton() {
        return yesButton;
    }

    public FaqNoButton getFaqNoButton() {
        return noButton;
    }

    public Label getLabel() {
        return label;
    }

    public String getBackToFaq() {
        return backToFaq;
    }

    public String getVipLounge() {
        return vipLounge;
    }

    public void setBackToFaq(String backToFaq) {
        this.backToFaq = backToFaq;
    }

    public void setVipLounge(String vipLounge) {
        this.vipLounge = vipLounge;
    }

    public void setFaqYesButton(FaqYesButton yesButton) {
        this.yesButton = yesButton;
    }

    public void setFaqNoButton(FaqNoButton noButton) {
        this.noButton = noButton;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    /**
     * Object.clone copies only references, so the two buttons and the label are cloned here and
     * edits to the copy do not reach the original. All three must be non-null, or this call
     * throws.
     */
    @Override
    public FaqFeedback clone() throws CloneNotSupportedException {
        final FaqFeedback cloneObject = (FaqFeedback) super.clone();
        cloneObject.yesButton = (FaqYesButton) yesButton.clone();
        cloneObject.noButton = (FaqNoButton) noButton.clone();
        cloneObject.label = (Label) label.clone();
        return cloneObject;
    }

    /**
     * Checks in field order and stops at the first null or invalid field: the strings, then the
     * yes button, the no button and the label. It returns true directly, since there is no base
     * check to defer to.
     */
    public boolean isValid() {
        if (backToFaq == null) {
            BaseEntity.printInvalidField("mBackToFaq");
            return false;
        }

        if (vipLounge == null) {
            BaseEntity.printInvalidField("mVipLounge");
            return false;
        }

        if (yesButton == null || !yesButton.isValid()) {
            BaseEntity.printInvalidField("mFaqYesButton");
            return false;
        }

        if (noButton == null || !noButton.isValid()) {
            BaseEntity.printInvalidField("mFaqNoButton");
            return false;
        }

        if (label == null || !label.isValid()) {
            BaseEntity.printInvalidField("mLabel");
            return false;
        }

        return true;
    }
}
