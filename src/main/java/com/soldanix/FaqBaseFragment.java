/*
 * Base for the FAQ list fragments: it styles titles from a BaseEntity and opens FaqDetailsActivity
 * when an item is clicked. Subclasses must set the context field, as they do in onCreateView,
 * before openDetails builds its intent.
 */
package com.soldanix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.faq.activities.FaqDetailsActivity;
import com.soldanix.models.CareSession;

import java.io.Serializable;

public abstract class FaqBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected Context context;

    /**
     * Font color falls back to the light grey resource and background to transparent; typeface and
     * size come from the entity's font fields.
     */
    protected void bindTitle(BaseEntity baseEntity, TextView titleView,
                             String titleText) {
        titleView.setTextColor(SoldaNixUtils.parseColorOr(
                baseEntity.getFontColor(), getResources().getColor(R.color.uc_faq_title_light_grey )));
        titleView.setBackgroundColor(SoldaNixUtils.parseColorOr(
                baseEntity.getBackgroundColor(), Color.TRANSPARENT));
        titleView.setTypeface(SoldaNixUtils.getTypeface(baseEntity.getFontFamily()),
                SoldaNixUtils.getFontStyle(baseEntity.getFontStyle()));
        titleView.setTextSize(SoldaNixUtils.getFontSizeUnit(baseEntity.getFontSizeUnit())
                , SoldaNixUtils.getFontSize(baseEntity.getFontSize()));
        titleView.setText(titleText);
    }

    /**
     * Applies the section-title style.
     */
    protected void setStyledText(TextView text, String data) {
        bindTitle(CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getFaqTitle(), text, data);
    }

    protected void openDetails(Serializable data) {
        // Details open when cached data may be used or the network is available.
        SoldaNixPreferences filePreferences = new SoldaNixPreferences(getActivity());
        // Example: with mode uc_cache_nothing (matched case-insensitively) and no network, the
        // error dialog shows even when a cached FAQ file exists. In any other mode a non-empty
        // cached path is enough.
        String cacheMode = filePreferences.getValue("uc_cache_mode");

        boolean isCacheModeNothing = cacheMode.equalsIgnoreCase("uc_cache_nothing");

        if ((!isCacheModeNothing && !TextUtils.isEmpty(SoldaNixUtils.getCachedFilePath(getContext(),
                CareSession.getInstance().getAppSettings().getFaqFileName())))
                || SoldaNixUtils.isNetworkAvailable(getContext())) {
            Intent intent  = new Intent(context, FaqDetailsActivity.class);
            // The item travels as a Serializable extra under faq_item_details.
            intent.putExtra("faq_item_details" , data);
            startActivity(intent);
        } else {
            SoldaNixUtils.showErrorDialog(getContext());
        }
    }

}
