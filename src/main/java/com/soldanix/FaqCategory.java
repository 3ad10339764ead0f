/*
 * Serializable Gson model of one FAQ category, made of a name and its FaqItem list. Both start as
 * "" and an empty list, so a category whose JSON lacks them still reads as empty rather than null.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaqCategory implements Serializable {

    @SerializedName("name")
    private String name = "";
    @SerializedName("items")
    private List<FaqItem> items = new ArrayList<>();

    public FaqCategory() {}

    public String getName() {
        return name;
    }

    public List<FaqItem> getItems() {
        return items;
    }
}
