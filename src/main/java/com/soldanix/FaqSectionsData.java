/*
 * Serializable Gson model of the FAQ data that FaqSectionsAdapter reads: the categories with their
 * items and the top-question ids under "top_questions". Both lists start empty, so the adapter's
 * loops run without null checks when the JSON lacks them.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaqSectionsData implements Serializable {

    @SerializedName("query")
    private String query = "";
    @SerializedName("count")
    private int count;
    @SerializedName("categories")
    private List<FaqCategory> categories = new ArrayList<>();
    @SerializedName("top_questions")
    private List<Integer> topQuestions = new ArrayList<>();

    public FaqSectionsData() {}

    public int getCount() {
        return count;
    }

    public List<FaqCategory> getCategories() {
        return categories;
    }

    public List<Integer> getTopQuestions() { return topQuestions; }
}
