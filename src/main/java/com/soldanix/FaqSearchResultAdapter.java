/*
 * Adapter that renders search results. Each row shows the item's title and a preview whose
 * highlighted terms appear bold, both styled from the FAQ settings in CareSession.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldanix.entities.Faq;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.CareSession;

import java.util.List;

/**
 * FaqSearchResultAdapter returns a view with the title and highlighted preview of each search result.
 *
 */
public class FaqSearchResultAdapter extends ArrayAdapter<FaqItem> {

	private final List<FaqItem> items;
	private final Context context;

	public FaqSearchResultAdapter(Context context, List<FaqItem> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.uc_faq_search_results, null);
		TextView title = (TextView) itemView.findViewById(R.id.uc_searchResultTitle);
		title.setText(getItem(position).getTitle());

		TextView previewText = (TextView) itemView.findViewById(R.id.uc_searchResultPreview);
		// Emphasis tags are swapped for bold before HTML parsing; for example, a preview of a
		// <em>refund</em> shows refund in bold.
		previewText.setText(Html.fromHtml(getItem(position).getPreview()
				.replace("<em>", "<b>").replace("</em>", "</b>")));
		
		Faq faq = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
		
		// Any exception while styling leaves both texts black; a typeface or size already set
		// before the failure stays.
		try {
			applyFaqStyle(faq,title);
			applyFaqStyle(faq,previewText);
		} catch (Exception e) {
			e.printStackTrace();
			resetTextColors(title, previewText);
		}
		return itemView;
	}
	
	private void applyFaqStyle(Faq faq, TextView textView){
		textView.setTypeface(SoldaNixUtils.getTypeface(faq.getFontFamily()),
				SoldaNixUtils.getFontStyle(faq.getFontStyle()));
		textView.setTextSize(SoldaNixUtils.getFontSizeUnit(faq.getFontSizeUnit()),
				SoldaNixUtils.getFontSize(faq.getFontSize()));
		// Text color falls back to black through parseColorOr.
		textView.setTextColor(SoldaNixUtils.parseColorOr(faq.getFontColor(), Color.BLACK));
	}
	
	private void resetTextColors(TextView title, TextView previewText){
		title.setTextColor(Color.BLACK);
		previewText.setTextColor(Color.BLACK);
	}

}
