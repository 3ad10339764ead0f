/*
 * Builds and renders the FAQ list for a pinned-section list view. On construction it reads the FAQ
 * style settings and the FAQ entity from CareSession, gathers the unrestricted items whose ids
 * appear among the top questions, then adds a header and those items, followed by a sections
 * header and one row per category. Header rows have view type 1 and stay pinned, content rows have
 * type 0. getView inflates a layout per type, sets the text from the item or category and styles
 * it from the matching FAQ style entity.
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
import de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqContent;
import com.soldanix.faq.entities.FaqEntity;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.CareSession;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter<FaqContent> implements PinnedSectionListAdapter {

  private final Faq faq;
  private final FaqEntity entity;
  /**
   * Filled in category order and then item order, not in the order of the top-question ids.
   */
  private final ArrayList<FaqItem> topQuestions = new ArrayList<FaqItem>();

  public FaqAdapter(Context context) {
    super(context, 0);
    this.faq = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
    this.entity = CareSession.getInstance().getFaqs();
    populate();
  }

  /**
   * Only appends: neither the adapter rows nor topQuestions are cleared, so a second call adds
   * every row again.
   */
  public void populate() {
    collectCategories();
    addTopQuestionsSection();
    addSections();
  }

  private void collectCategories() {
    for (FaqCategory category : entity.getCategories()) {
      collectCategoryItems(category);
    }
  }

  private void collectCategoryItems(FaqCategory category) {
    for (FaqItem item : category.getFaqItems()) {
      // Each item is checked against every top-question id, so an id listed twice adds the same
      // item twice.
      for (Integer id : entity.getTopQuestions()) {
        addIfTopQuestion(item, id);
      }
    }
  }

  private void addIfTopQuestion(FaqItem item, Integer id) {
    // Restricted items never appear among top questions, even when their id is listed.
    if (item.getId() == id && !item.isRestricted()) topQuestions.add(item);
  }

  private void addTopQuestionsSection() {
    // With no matching top questions the whole block, its header included, is left out and the
    // list starts with the sections header.
    if (!topQuestions.isEmpty()) {
      addHeader(SoldaNixUtils.defaultIfEmpty(faq.getFaqTopQuestionsText(),
          getContext().getString(R.string.uc_top_questions_text)));
      for (FaqItem topQuestionItem : topQuestions) {
        add(new FaqContent(0, topQuestionItem, false, true));
      }
    }
  }

  /**
   * The sections header is added even when there are no categories.
   */
  private void addSections() {
    addHeader(SoldaNixUtils.defaultIfEmpty(faq.getFaqSectionsText(),
        getContext().getString(R.string.uc_sections_text)));
    for (FaqCategory category : entity.getCategories()) {
      add(new FaqContent(0, category, true));
    }
  }

  private void addHeader(String title) {
    FaqItem faqTitle = new FaqItem();
    faqTitle.setTitle(title);
    // view type 1 marks a pinned header row
    add(new FaqContent(1, faqTitle, false, false));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    ViewHolder holder;
    // Only a fresh view is inflated; a recycled convertView already has the layout for its type,
    // because the list hands back views of the same type, and its ViewHolder is taken from the
    // tag.
    if (null == convertView) {
      holder = new ViewHolder();
      switch (viewType) {
        case 0:
          convertView = LayoutInflater.from(getContext())
              .inflate(R.layout.listview_layout_item, parent, false);
          holder.textView = (TextView) convertView.findViewById(R.id.uc_faqItemTextView);
          break;
        case 1:
          convertView = LayoutInflater.from(getContext())
              .inflate(R.layout.listview_layout_section, parent, false);
          holder.textView = (TextView) convertView.findViewById(R.id.uc_topQuestionsTextView);
          break;
      }
      if (convertView != null) convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Text and style are bound on every call, since a recycled view still shows the previous row's
    // values.
    bindItemText(holder.textView, position);
    bindItemStyle(viewType, holder.textView, position);
    return convertView;
  }

  private void bindItemText(TextView itemTextView, int position) {
    // Rows whose isSection is true show the category name; all others show the FaqItem title,
    // which for headers is the title set in addHeader.
    if (getItem(position).isSection()) {
      itemTextView.setText(getItem(position).getFaqCategory().getName());
    } else {
      itemTextView.setText(getItem(position).getFaqItem().getTitle());
    }
  }

  private void bindItemStyle(int viewType, TextView itemTextView, int position) {
    // Headers use the FAQ title style with a white background and light grey text as fallbacks,
    // top questions their own style with a green background and black text, and other rows the
    // section style with white and black.
    if (viewType == 1) {
      applyEntityStyle(itemTextView, faq.getFaqTitle(), Color.WHITE,
          getContext().getResources().getColor(R.color.uc_faq_title_light_grey));
    } else if (getItem(position).isTopQuestions()) {
      applyEntityStyle(itemTextView, faq.getTopQuestions(),
          getContext().getResources().getColor(R.color.uc_faq_top_questions_green),
          Color.BLACK);
    } else {
      applyEntityStyle(itemTextView, faq.getSection(), Color.WHITE, Color.BLACK);
    }
  }

  @Override
  public int getViewTypeCount() {
    // Must cover view types 0 and 1 so the list keeps a separate recycle pool for each.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).getType();
  }

  @Override
  public boolean isItemViewTypePinned(int viewType) {
    // Tells PinnedSectionListView which rows stick to the top while scrolling: the headers.
    return viewType == 1;
  }

  private static class ViewHolder {
    public TextView textView;
  }

  /**
   * The configured background and font colours win, and the passed colours apply only as
   * parseColorOr fallbacks. Size, typeface and style always come from the entity through
   * SoldaNixUtils.
   */
  private void applyEntityStyle(TextView itemTextView, BaseEntity style,
                                    int defaultBackgroundColor, int defaultFontColor) {
    itemTextView.setBackgroundColor(SoldaNixUtils.parseColorOr(style.getBackgroundColor(),
        defaultBackgroundColor));
    itemTextView.setTextSize(SoldaNixUtils.getFontSizeUnit(style.getFontSizeUnit()),
        SoldaNixUtils.getFontSize(style.getFontSize()));
    itemTextView.setTypeface(SoldaNixUtils.getTypeface(style.getFontFamily()),
        SoldaNixUtils.getFontStyle(style.getFontStyle()));
    itemTextView.setTextColor(SoldaNixUtils.parseColorOr(style.getFontColor(),
        defaultFontColor));
  }
}
