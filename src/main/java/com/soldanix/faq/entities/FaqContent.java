/*
 * Holds the data for one FAQ row: a type and a section flag, plus either a FaqItem with a
 * topQuestions flag or a FaqCategory, depending on which constructor built it.
 */
package com.soldanix.faq.entities;

public class FaqContent {

    private final int type;

    private final boolean section;

    private FaqCategory faqCategory;

    private FaqItem faqItem;
    private boolean topQuestions;

    public FaqContent(int aType, FaqItem aFaqItem, boolean aSection, boolean aTopQuestions) {
        type = aType;
        faqItem = aFaqItem;
        section = aSection;
        topQuestions = aTopQuestions;
    }

    /**
     * Leaves faqItem null and topQuestions false, so rows built here are read through
     * getFaqCategory only.
     */
    public FaqContent(int aType, FaqCategory aFaqCategory, boolean aSection) {
        type = aType;
        faqCategory = aFaqCategory;
        section = aSection;
    }

    public FaqItem getFaqItem() {
        return faqItem;
    }

    public int getType() {
        return type;
    }

    public boolean isSection() {
        return section;
    }

    public FaqCategory getFaqCategory() {
        return faqCategory;
    }

    public boolean isTopQuestions() {
        return topQuestions;
    }
}
