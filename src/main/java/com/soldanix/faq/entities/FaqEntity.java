/*
 * Gson model of an FAQ result set: the query, a count, the categories and the top question ids.
 * The constructor makes every reference field non-null for absent keys. It adds a lookup of
 * categories by id, built lazily and kept apart from serialization.
 */
package com.soldanix.faq.entities;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqEntity implements Serializable {

    @SerializedName("query")
    private String query;

    @SerializedName("count")
    private int count;

    @SerializedName("categories")
    private List<FaqCategory> categories;

    @SerializedName("top_questions")
    private List<Integer> topQuestions;

    /**
     * Transient, so neither Java serialization nor Gson writes or reads it. It stays null until
     * the first lookup.
     */
    private transient Map<Long, FaqCategory> categoryById;

    public FaqEntity() {
        query = "";
        categories = new ArrayList<>();
        topQuestions = new ArrayList<>();
    }

    public String getQuery() {
        return query;
    }

    public int getCount() {
        return count;
    }

    public List<FaqCategory> getCategories() {
        return categories;
    }

    public List<Integer> getTopQuestions() {
        return topQuestions;
    }

    /**
     * Builds the map once, widening int ids to long keys. Categories added after that call are not
     * seen. With categories 3 and 7, id 7 returns the second, id 5 returns null, and empty or null
     * categories give null. Duplicate ids keep the last category.
     */
    @Nullable
    public FaqCategory getFaqCategoryById(final long id) {
        if (categoryById == null && categories != null && !categories.isEmpty()) {
            categoryById = new HashMap<>();
            for (FaqCategory faqCategory : categories) {
                categoryById.put((long) faqCategory.getId(), faqCategory);
            }
        }
        if (categoryById != null && !categoryById.isEmpty()) {
            return categoryById.get(id);
        }
        return null;
    }
}
