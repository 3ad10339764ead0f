/*
 * Serializable holder for a bonus's image URL and text, with plain getters and setters, so Java
 * serialization can write and restore both fields together.
 */
package com.soldanix.messaging.entities;

import java.io.Serializable;

public class ActionEntity implements Serializable {

    private String bonusImageUrl;
    private String bonusText;

    public String getBonusImageUrl() {
        return bonusImageUrl;
    }

    public void setBonusImageUrl(String bonusImageUrl) {
        this.bonusImageUrl = bonusImageUrl;
    }

    public String getBonusText() {
        return bonusText;
    }

    public void setBonusText(String bonusText) {
        this.bonusText = bonusText;
    }
}
