/*
 * Lists FaqItems by title, building on StyledArrayAdapter, which inflates the platform simple list
 * row and applies the FAQ section style.
 */
package com.soldanix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class FaqListAdapter extends StyledArrayAdapter<FaqItem> {

    public FaqListAdapter(Context context, List<FaqItem> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on android.R.layout.simple_list_item_1 having a TextView as its root.
        // The title then replaces the toString text that ArrayAdapter set.
        TextView text = (TextView) super.getView(position, convertView, parent);
        text.setText(getItem(position).getTitle());

        return text;
    }
}
