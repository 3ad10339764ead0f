/*
 * Base list adapter that shows items in Android's simple_list_item_1 layout and restyles the text
 * with the FAQ section style from CareSession. ArrayAdapter binds each item's text, then
 * applySectionStyle sets size, typeface and colour on every getView call.
 */
package com.soldanix;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanix.faq.entities.Section;
import com.soldanix.models.CareSession;

import java.util.List;

public abstract class StyledSectionAdapter<T> extends ArrayAdapter<T> {
  private final List<T> items;

  public StyledSectionAdapter(Context context, List<T> items) {
    super(context, android.R.layout.simple_list_item_1, items);
    this.items = items;
  }

  @Override
  public int getCount() {
    // Counts the list passed to the constructor, so changes the caller makes to that list show
    // here.
    return items.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = super.getView(position, convertView, parent);
    applySectionStyle((TextView) itemView.findViewById(android.R.id.text1));
    return itemView;
  }

  private void applySectionStyle(TextView sectionView) {
    // Read again for each row, so changed settings apply on the next bind; black is the text
    // colour fallback, and the background keeps the layout's own.
    Section style = CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getSection();
    sectionView.setTextSize(SoldaNixUtils.getFontSizeUnit(style.getFontSizeUnit()), SoldaNixUtils.getFontSize(style.getFontSize()));
    sectionView.setTypeface(SoldaNixUtils.getTypeface(style.getFontFamily()), SoldaNixUtils.getFontStyle(style.getFontStyle()));
    sectionView.setTextColor(SoldaNixUtils.parseColorOr(style.getFontColor(), Color.BLACK));
  }
}
