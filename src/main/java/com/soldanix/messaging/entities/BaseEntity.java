/*
 * Holds one text value, empty until setText replaces it; no getter is defined.
 */
package com.soldanix.messaging.entities;

public class BaseEntity {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
