/*
 * Greeting style whose text Gson fills from the "message" key; message starts empty and has only a
 * getter.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;
import com.google.gson.annotations.SerializedName;

public class GreetingStyleEntity extends BaseEntity {

    @SerializedName("message")
    private String message = "";

    public String getMessage() {
        return message;
    }
}
