package com.soldanix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soldanix.faq.activities.FaqDetailsActivity;

import java.io.Serializable;

/**
 * Shared behaviour for FAQ list screens. Subclasses must set context before openDetails runs.
 */
public abstract class FaqBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected Context context;

    /**
     * Applies the section-title style. Text color falls back to light grey when it does not parse.
     */
    protected void setStyledText(TextView text, String data) {
        SectionTitleStyle titleStyles = SoldaNixSdk.getInstance().getConfig().getCustomization().getFaqStyles().getSectionTitleStyle();
        text.setTextColor(AppUtils.parseColorOrDefault(titleStyles.getTextColor(),
                getResources().getColor(R.color.uc_faq_title_light_grey)));
        text.setTypeface(AppUtils.parseTypeface(titleStyles.getFontFamily()), AppUtils.parseFontStyle(titleStyles.getFontStyle()));
        text.setTextSize(AppUtils.parseTextSizeUnit(titleStyles.getTextSizeUnit()), AppUtils.parseTextSize(titleStyles.getTextSize()));
        text.setText(data);
    }

    /**
     * Starts FaqDetailsActivity only when a network connection is reported. The item travels as a
     * Serializable extra under faq_item_details.
     */
    protected void openDetails(Serializable data) {
        if (!AppUtils.isNetworkConnected(context)) {
            showErrorDialog();
        } else {
            Intent details = new Intent(context, FaqDetailsActivity.class);
            details.putExtra("faq_item_details", data);
            startActivity(details);
        }
    }

    private void showErrorDialog() {
        // The dialog has no arguments, so it shows the default no-connection text.
        if (getActivity() instanceof FragmentActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing a fragment after the host saved its state throws
                    // IllegalStateException, so failures are only logged.
                    try {
                        new AlertDialogFragment().show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
