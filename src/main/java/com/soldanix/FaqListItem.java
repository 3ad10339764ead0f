/*
 * One row of the FAQ sections list, holding either a FAQ item or a category. It is tagged with the
 * view type the adapter uses to pick and pin row layouts.
 */
package com.soldanix;

public class FaqListItem {

    private FaqItem faqItem;
    private FaqCategory category;
    private int viewType;
    private boolean isCategory;
    private boolean topQuestion;

    public static final int FAQ_ITEM = 0;
    public static final int SECTION = 1;

    /**
     * Item row: category stays null, so callers must check isCategory before calling getCategory.
     */
    public FaqListItem(int viewType, FaqItem faqItem, boolean isCategory, boolean topQuestion) {
        this.viewType = viewType;
        this.faqItem = faqItem;
        this.isCategory = isCategory;
        this.topQuestion = topQuestion;
    }

    /**
     * Category row: faqItem stays null and topQuestion stays false. FaqSectionsAdapter passes
     * FAQ_ITEM here, so viewType and isCategory vary independently.
     */
    public FaqListItem(int viewType, FaqCategory category, boolean isCategory) {
        this.viewType = viewType;
        this.category = category;
        this.isCategory = isCategory;
    }

    public FaqItem getFaqItem() {
        return faqItem;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public FaqCategory getCategory() {
        return category;
    }

    public boolean isTopQuestion() {
        return topQuestion;
    }
}
