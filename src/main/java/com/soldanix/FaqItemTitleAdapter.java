/*
 * List adapter that takes the styled row view from StyledSectionAdapter and puts each FaqItem's
 * title into it.
 */
package com.soldanix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.faq.entities.FaqItem;

import java.util.List;

/**
 * FaqItemTitleAdapter returns a themed title for each FaqItem.
 *
 */
public class FaqItemTitleAdapter extends StyledSectionAdapter<FaqItem>{

    public FaqItemTitleAdapter(Context context, List<FaqItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	// The cast relies on the superclass returning a TextView for every row.
    	TextView titleView = (TextView) super.getView(position, convertView, parent);
        titleView.setText(getItem(position).getTitle());
        return titleView;
    }
    
}
