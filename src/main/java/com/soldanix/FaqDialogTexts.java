/*
 * Serializable Gson model of the FAQ feedback texts: yes and no button blocks, a label record and
 * two plain strings. Each field starts as an empty object or "" rather than null, and only the yes
 * button, the no button and backToFaq have getters.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqDialogTexts implements Serializable {

    @SerializedName(value = "yesButton")
    private YesButton yesButton = new YesButton();

    @SerializedName(value = "noButton")
    private NoButton noButton = new NoButton();

    @SerializedName(value = "label")
    private DefaultRecord label = new DefaultRecord();

    @SerializedName(value = "vipLounge")
    private String vipLounge = "";

    @SerializedName(value = "backToFaq")
    private String backToFaq = "";

    public FaqDialogTexts() {}

    public YesButton getYesButton() { return yesButton; }

    public NoButton getNoButton() { return noButton; }

    public String getBackToFaq() { return backToFaq; }
}
