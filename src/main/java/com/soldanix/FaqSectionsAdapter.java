/*
 * Builds the FAQ home list from a "top questions" header with its matched items, when any match,
 * followed by a "sections" header with one row per category. PinnedSectionListView pins the
 * headers. The constructor reads the FAQ styles and data from CareSession once and converts the
 * FAQ object into a FaqSectionsData through a Gson JSON round trip. getView reuses rows per view
 * type, writes the category name or item title, and styles each row as a header, a top question or
 * a plain section.
 */
package com.soldanix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Faq;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.soldanix.models.CareSession;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FaqSectionsAdapter extends ArrayAdapter<FaqListItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    private Faq styles;
    private FaqSectionsData data;
    /**
     * Top-question items gathered by collectTopQuestions; nothing here clears this list.
     */
    private ArrayList<FaqItem> items;

    public FaqSectionsAdapter(Context context) {
        super(context, 0);

        items = new  ArrayList<>();

        // Styles are captured once, so later settings changes do not reach this adapter.
        styles = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
        // CareSession keeps the FAQ as a FaqEntity, the same JSON that FaqSectionsData reads.
        data = new Gson().fromJson(new Gson().toJson(CareSession.getInstance().getFaqs()), FaqSectionsData.class);

        // Fills the adapter during construction. Neither the adapter rows nor items are cleared by
        // refresh, so each call appends a full new set.
        refresh();
    }

    public void refresh() {
        collectTopQuestions();
        addTopQuestions();
        addSections();
    }

    // Picks every item whose id is listed among the top questions
    private void collectTopQuestions() {
        // Loops over categories, then items, then ids, so top questions follow category order
        // rather than top_questions order. Example: with top_questions [7, 3], item 3 in the first
        // category and item 7 in the second, items becomes [3, 7]. An id listed twice adds its
        // item twice.
        for (FaqCategory category : data.getCategories()) {
            for (FaqItem item : category.getItems()) {
                for (Integer id : data.getTopQuestions()) {
                    if (item.getId() == id) {
                        items.add(item);
                    }
                }
            }
        }
    }

    private void addTopQuestions() {
        // The header is added only when at least one id matched an item.
        if (!items.isEmpty()) {
            String topQuestions = AppUtils.defaultIfEmpty(styles.getFaqTopQuestionsText(), getContext().getString(R.string.uc_top_questions_text));
            addHeader(topQuestions);

            for (FaqItem item : items) {
                // topQuestion is true, so styleItem picks the top-questions style for these rows.
                add(new FaqListItem(FaqListItem.FAQ_ITEM, item, false, true));
            }
        }
    }

    private void addSections() {
        String sections = AppUtils.defaultIfEmpty(styles.getFaqSectionsText(), getContext().getString(R.string.uc_sections_text));
        // The sections header is added even when there are no categories.
        addHeader(sections);

        for (FaqCategory category : data.getCategories()) {
            // Categories use the FAQ_ITEM type with isCategory true, so they share the item
            // layout, show their name and are not pinned.
            add(new FaqListItem(FaqListItem.FAQ_ITEM, category, true));
        }
    }

    private void addHeader(String header) {
        FaqItem section = new FaqItem();
        section.setTitle(header);

        // Headers are FaqItems that hold only a title; the SECTION type selects the section
        // layout, pinning and title styling.
        add(new FaqListItem(FaqListItem.SECTION, section, false, false));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder viewHolder;
        // Because getViewTypeCount reports two types, the list hands back a convertView of the
        // same type, so the tag cast below matches the layout.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case FaqListItem.FAQ_ITEM:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_layout_item, parent, false);
                    viewHolder.label = (TextView) convertView.findViewById(R.id.uc_faqItemTextView);
                    break;
                case FaqListItem.SECTION:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_layout_section, parent, false);
                    viewHolder.label = (TextView) convertView.findViewById(R.id.uc_topQuestionsTextView);
                    break;
            }

            // convertView is still null here only when the type matched neither constant.
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindText(viewHolder.label, position);
        styleItem(type, viewHolder.label, position);

        return convertView;
    }

    private void bindText(TextView text, int position) {
        if (getItem(position).isCategory()) {
            text.setText(getItem(position).getCategory().getName());
        } else {
            text.setText(getItem(position).getFaqItem().getTitle());
        }
    }

    private void styleItem(int type, TextView text, int position) {
        if (type == FaqListItem.SECTION) {
            // Headers use the FAQ title style, defaulting to a white background with light grey
            // text. Top questions default to a green background with black text, and other rows to
            // white with black.
            styleView(text, styles.getFaqTitle(), Color.WHITE, getContext().getResources().getColor(R.color.uc_faq_title_light_grey));
        } else {
            if (getItem(position).isTopQuestion()) {
                styleView(text, styles.getTopQuestions(), getContext().getResources().getColor(R.color.uc_faq_top_questions_green), Color.BLACK);
            } else {
                styleView(text, styles.getSection(), Color.WHITE, Color.BLACK);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both view type values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    // Section headers stay pinned
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == FaqListItem.SECTION;
    }

    private static class ViewHolder {
        public TextView label;
    }

    private void styleView(TextView text, BaseEntity styles, int defaultBackground, int defaultTextColor) {
        text.setBackgroundColor(AppUtils.parseColorOrDefault(styles.getBackgroundColor(), defaultBackground));
        text.setTextSize(AppUtils.parseTextSizeUnit(styles.getFontSizeUnit()), AppUtils.parseTextSize(styles.getFontSize()));
        text.setTypeface(AppUtils.parseTypeface(styles.getFontFamily()), AppUtils.parseFontStyle(styles.getFontStyle()));
        text.setTextColor(AppUtils.parseColorOrDefault(styles.getFontColor(), defaultTextColor));
    }
}
