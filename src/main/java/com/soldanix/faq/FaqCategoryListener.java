/*
 * Declares a single callback that receives a selected FaqCategory.
 */
package com.soldanix.faq;

import com.soldanix.faq.entities.FaqCategory;

public interface FaqCategoryListener {
    void onCategorySelected(FaqCategory faqCategory);
}
