/*
 * Adds a Timestamp to the base styling fields, copies it on clone, and requires it to be present
 * and valid before the inherited checks run.
 */
package com.soldanix.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.messaging.entities.Timestamp;

public class BaseEntityTime extends BaseEntity {

    @SerializedName("timestamp")
    private Timestamp timestamp = new Timestamp();

    public BaseEntityTime() {
        super();
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Replaces the shallow-copied reference so the clone and the original no longer share one
     * Timestamp.
     */
    @Override
    public BaseEntityTime clone() throws CloneNotSupportedException {
        BaseEntityTime cloneTimeObject = (BaseEntityTime) super.clone();
        cloneTimeObject.timestamp = (Timestamp) timestamp.clone();
        return cloneTimeObject;
    }

    @Override
    public boolean isValid() {
        if (timestamp == null || !timestamp.isValid()) {
            printInvalidField("timestamp");
            return false;
        }
        return super.isValid();
    }
}
