/*
 * Carries text and styling for an FAQ view. Plain strings sit alongside nested entities for title,
 * empty state, header, feedback, message entry, top questions, section and link, all decoded by
 * Gson from the keys named on each field. clone deep-copies each nested entity after the inherited
 * shallow copy. isValid checks the strings for null, then the nested entities for presence and
 * their own validity, and finally the inherited styling fields.
 */
package com.soldanix.entities;

import com.google.gson.annotations.SerializedName;
import com.soldanix.faq.entities.FaqEmpty;
import com.soldanix.faq.entities.FaqFeedback;
import com.soldanix.faq.entities.FaqHeader;
import com.soldanix.faq.entities.FaqTitle;
import com.soldanix.faq.entities.Section;
import com.soldanix.faq.entities.TopQuestions;

public class Faq extends BaseEntity {
    /**
     * The JSON key faqTitle holds this plain string, while the key title below holds the FaqTitle
     * entity, so the Java names differ from the keys.
     */
    @SerializedName("faqTitle")
    private String faqTitleString = "";

    @SerializedName("topQuestionsText")
    private String topQuestionsText = "";

    @SerializedName("sectionsText")
    private String sectionsText = "";

    @SerializedName("sectionText")
    private String sectionText = "";

    @SerializedName("searchHint")
    private String searchHint = "";

    @SerializedName("searchText")
    private String searchText = "";

    @SerializedName("emptySearchText")
    private String emptySearchText = "";

    @SerializedName("noFaqs")
    private String noFaqsText = "";

    @SerializedName("unknownFaq")
    private String unknownFaq = "";

    /**
     * Nested entities start as fresh instances, so a JSON document that omits one of these keys
     * still leaves a non-null object that passes the null checks in isValid.
     */
    @SerializedName("title")
    private FaqTitle faqTitle = new FaqTitle();

    @SerializedName("empty")
    private FaqEmpty faqEmpty = new FaqEmpty();

    @SerializedName("header")
    private FaqHeader faqHeader = new FaqHeader();

    @SerializedName("feedback")
    private FaqFeedback faqFeedback = new FaqFeedback();

    @SerializedName("entry")
    private MessageEntry messageEntry = new MessageEntry();

    @SerializedName("top")
    private TopQuestions topQuestions = new TopQuestions();

    @SerializedName("section")
    private Section section = new Section();

    @SerializedName("link")
    private Link link = new Link();

    public Faq() {
        super();
    }

    /**
     * Getters return the stored objects themselves, not copies, so callers that modify them change
     * this Faq. Use clone for an independent copy.
     */
    public Link getLink() {
        return link;
    }

    public String getFaqTitleString() {
        return faqTitleString;
    }

    public FaqTitle getFaqTitle() {
        return faqTitle;
    }

    public FaqFeedback getFaqFeedback() {
        return faqFeedback;
    }

    public MessageEntry getMessageEntry() {
        return messageEntry;
    }

    public String getFaqSearchHint() {
        return searchHint;
    }

    public String getFaqTopQuestionsText() {
        return topQuestionsText;
    }

    public String getFaqSectionsText() {
        return sectionsText;
    }


    public String getFaqSearchText() {
        return searchText;
    }

    public String getFaqSectionText() {
        return sectionText;
    }

    public String getFaqEmptySearchText() {
        return emptySearchText;
    }

    public FaqHeader getFaqHeader() {
        return faqHeader;
    }

    public TopQuestions getTopQuestions() {
        return topQuestions;
    }

    public Section getSection() {
        return section;
    }

    public String getNoFaqsText() {
        return noFaqsText;
    }

    public String getUnknownFaq() {
        return unknownFaq;
    }

    public FaqEmpty getFaqEmpty() {
        return faqEmpty;
    }

    /**
     * Setters store the argument as given, null included, and a null is caught only when isValid
     * runs.
     */
    public void setFaqTitleString(String faqTitleString) {
        this.faqTitleString = faqTitleString;
    }

    public void setFaqTopQuestionsText(String faqTopQuestionsText) {
        this.topQuestionsText = faqTopQuestionsText;
    }

    public void setFaqSectionsText(String faqSectionsText) {
        this.sectionsText = faqSectionsText;
    }

    public void setFaqSectionText(String faqSectionText) {
        this.sectionText = faqSectionText;
    }

    public void setFaqSearchHint(String faqSearchHint) {
        this.searchHint = faqSearchHint;
    }

    public void setFaqSearchText(String faqSearchText) {
        this.searchText = faqSearchText;
    }

    public void setFaqEmptySearchText(String faqEmptySearchText) {
        this.emptySearchText = faqEmptySearchText;
    }

    public void setNoFaqsText(String noFaqsText) {
        this.noFaqsText = noFaqsText;
    }

    public void setUnknownFaq(String unknownFaq) {
        this.unknownFaq = unknownFaq;
    }

    public void setFaqTitle(FaqTitle faqTitle) {
        this.faqTitle = faqTitle;
    }

    public void setFaqEmpty(FaqEmpty faqEmpty) {
        this.faqEmpty = faqEmpty;
    }

    public void setFaqHeader(FaqHeader faqHeader) {
        this.faqHeader = faqHeader;
    }

    public void setFaqFeedback(FaqFeedback faqFeedback) {
        this.faqFeedback = faqFeedback;
    }

    public void setMessageEntry(MessageEntry messageEntry) {
        this.messageEntry = messageEntry;
    }

    public void setTopQuestions(TopQuestions topQuestions) {
        this.topQuestions = topQuestions;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * super.clone copies every field shallowly, so each nested entity is then replaced by its own
     * clone, while Strings stay shared because they are immutable. A nested field set to null
     * makes this throw NullPointerException.
     */
    @Override
    public Faq clone() throws CloneNotSupportedException {
        Faq cloneObject = (Faq) super.clone();
        cloneObject.faqTitle = (FaqTitle) faqTitle.clone();
        cloneObject.faqEmpty = (FaqEmpty) faqEmpty.clone();
        cloneObject.faqHeader = (FaqHeader) faqHeader.clone();
        cloneObject.faqFeedback = faqFeedback.clone();
        cloneObject.messageEntry = messageEntry.clone();
        cloneObject.topQuestions = (TopQuestions) topQuestions.clone();
        cloneObject.section = (Section) section.clone();
        cloneObject.link = link.clone();
        return cloneObject;
    }

    /**
     * Returns false at the first failed check after logging one field name, so later fields are
     * not examined. For example, a null searchHint logs mFaqSearchHint and skips every nested
     * check.
     */
    @Override
    public boolean isValid() {
        if (faqTitleString == null) {
            printInvalidField("mFaqTitleString");
            return false;
        }
        if (topQuestionsText == null) {
            printInvalidField("mFaqTopQuestionsText");
            return false;
        }
        if (sectionsText == null) {
            printInvalidField("mFaqSectionsText");
            return false;
        }
        if (searchHint == null) {
            printInvalidField("mFaqSearchHint");
            return false;
        }
        if (searchText == null) {
            printInvalidField("mFaqSearchText");
            return false;
        }
        if (unknownFaq == null) {
            printInvalidField("mUnknownFaq");
            return false;
        }
        if (faqTitle == null) {
            printInvalidField("mFaqTitle");
            return false;
        }
        if (faqEmpty == null) {
            printInvalidField("mFaqEmpty");
            return false;
        }
        if (faqHeader == null) {
            printInvalidField("mFaqHeader");
            return false;
        }
        // These checks call each nested entity's isValid, which logs its own failure first. For
        // example, a Link whose non-empty imageUrl is not a valid URL logs mImageUrl and then
        // mLink.
        if (faqTitle == null || !faqTitle.isValid()) {
            printInvalidField("mFaqTitle");
            return false;
        }
        if (faqEmpty == null || !faqEmpty.isValid()) {
            printInvalidField("mFaqEmpty");
            return false;
        }
        if (faqHeader == null || !faqHeader.isValid()) {
            printInvalidField("mFaqHeader");
            return false;
        }
        if (faqFeedback == null || !faqFeedback.isValid()) {
            printInvalidField("mFaqFeedback");
            return false;
        }
        if (messageEntry == null || !messageEntry.isValid()) {
            printInvalidField("mMessageEntry");
            return false;
        }
        if (topQuestions == null || !topQuestions.isValid()) {
            printInvalidField("mTopQuestions");
            return false;
        }
        if (section == null || !section.isValid()) {
            printInvalidField("mSection");
            return false;
        }
        if (link == null || !link.isValid()) {
            printInvalidField("mLink");
            return false;
        }
        // The inherited fontColor, fontStyle and fontSize checks run last, only once every
        // FAQ-specific field has passed.
        return super.isValid();
    }
}
