/*
 * Shows FAQ search hits as a title plus an HTML preview, styled with the FAQ font settings from
 * CareSession. Before Html.fromHtml, the preview's em tags are turned into b tags, so matched
 * words appear bold. If applying the styles throws, the exception is caught and both texts are set
 * to black.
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
import com.soldanix.models.CareSession;

import java.util.List;

public class FaqSearchResultsAdapter extends ArrayAdapter<FaqItem> {

    private Context context;
    private List<FaqItem> items;

    public FaqSearchResultsAdapter(Context context, List<FaqItem> items) {
        // Resource id 0 is passed because getView inflates its own layout; the list is also kept
        // for getCount.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call instead of reusing convertView, and the
        // SuppressLint covers the ViewHolder and null-parent warnings this raises.
        View result = inflater.inflate(R.layout.uc_faq_search_results, null);

        TextView title = (TextView) result.findViewById(R.id.uc_searchResultTitle);
        title.setText(getItem(position).getTitle());

        TextView preview = (TextView) result.findViewById(R.id.uc_searchResultPreview);
        // Example: "how <em>to</em> pay" becomes "how <b>to</b> pay" and renders with "to" in
        // bold.
        String previewText = getItem(position).getPreview().replace("<em>", "<b>").replace("</em>", "</b>");
        preview.setText(Html.fromHtml(previewText));

        Faq styles = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
        // If either call throws, texts styled before the failure keep their typeface and size, but
        // both end up with black text.
        try {
            applyStyle(styles, title);
            applyStyle(styles, preview);
        } catch (Exception e) {
            e.printStackTrace();

            resetColors(title, preview);
        }

        return result;
    }

    private void applyStyle(Faq styles, TextView text) {
        text.setTypeface(AppUtils.parseTypeface(styles.getFontFamily()), AppUtils.parseFontStyle(styles.getFontStyle()));
        text.setTextSize(AppUtils.parseTextSizeUnit(styles.getFontSizeUnit()), AppUtils.parseTextSize(styles.getFontSize()));
        // Black is the default handed to parseColorOrDefault for the configured font colour.
        text.setTextColor(AppUtils.parseColorOrDefault(styles.getFontColor(), Color.BLACK));
    }

    private void resetColors(TextView... texts) {
        for (TextView text : texts) {
            text.setTextColor(Color.BLACK);
        }
    }
}
