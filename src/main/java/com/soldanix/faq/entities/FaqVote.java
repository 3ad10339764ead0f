/*
 * Read-only vote counts from JSON; each stays 0 when its key is absent.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaqVote implements Serializable {

    @SerializedName("positive")
    private int positive;

    @SerializedName("negative")
    private int negative;

    public int getPositive() {
        return positive;
    }

    public int getNegative() {
        return negative;
    }
}
