/*
 * Gson model of one FAQ category: id, count, name and its FaqItem list. The initializers keep name
 * and items non-null when the JSON omits them. getFaqItems returns the live list itself.
 */
package com.soldanix.faq.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaqCategory implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("count")
    private int count;

    @SerializedName("name")
    private String name = "";

    @SerializedName("items")
    private List<FaqItem> items = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public List<FaqItem> getFaqItems() {
        return items;
    }
}
