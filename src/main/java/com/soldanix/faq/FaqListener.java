/*
 * Callback interface through which a chosen FAQ category is delivered.
 */
package com.soldanix.faq;

import com.soldanix.FaqCategory;

public interface FaqListener {

    void onCategorySelected(FaqCategory faqCategory);

}
