/*
 * Base list adapter that renders each row with the platform simple_list_item_1 layout and restyles
 * its text1 TextView with the FAQ section font, size and colour from CareSession. Subclasses such
 * as FaqListAdapter call super.getView and then set their own text. The settings are read again on
 * every getView, so a change in CareSession shows up the next time a row is bound.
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

public abstract class StyledArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * The same list handed to ArrayAdapter, kept so getCount reports its size.
     */
    private List<T> items;

    public StyledArrayAdapter(Context context, List<T> data) {
        super(context, android.R.layout.simple_list_item_1, data);
        this.items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter fills text1 with the item's toString before the styling below is applied.
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        styleText(text);

        return view;
    }

    private void styleText(TextView textView) {
        Section styles = CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getSection();
        textView.setTextSize(AppUtils.parseTextSizeUnit(styles.getFontSizeUnit()), AppUtils.parseTextSize(styles.getFontSize()));
        textView.setTypeface(AppUtils.parseTypeface(styles.getFontFamily()), AppUtils.parseFontStyle(styles.getFontStyle()));
        // Black is the default handed to parseColorOrDefault for the section font colour.
        textView.setTextColor(AppUtils.parseColorOrDefault(styles.getFontColor(), Color.BLACK));
    }
}
