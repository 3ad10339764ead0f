/*
 * Base for FAQ dialogs. It builds a title-less dialog that a touch outside cannot cancel, and
 * gives subclasses helpers that style TextViews from a BaseEntity, paint backgrounds from an image
 * URL or a colour, and send negative feedback through the host activity. Subclasses implement
 * setupViews, which applyStyleAndRefresh calls once the given texts are styled. Every styling path
 * ends in applyBackground, which loads a usable image URL through BackgroundImageLoader or else
 * sets a parsed colour.
 */
package com.soldanix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Faq;
import com.soldanix.faq.entities.FaqButtonDialog;
import com.soldanix.models.CareSession;
import com.soldanix.faq.activities.FaqDetailsActivity;

public abstract class FaqDialogFragment extends DialogFragment implements View.OnClickListener {

    protected Context context;
    protected FaqButtonDialog dialogData;
    protected LinearLayout container;

    /**
     * Static, so one value is shared by every dialog instance.
     */
    public static int currentFeedbackId = 0;

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets its content, so it is called right
        // after the base dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    protected abstract void setupViews();

    /**
     * Styles the texts first, so the subclass hook setupViews runs on already-styled views.
     */
    protected void applyStyleAndRefresh(View dialogView, BaseEntity styles, TextView... texts) {
        applyStyles(styles, texts);

        setupViews();
    }

    /**
     * Each text takes the dialog's font settings. Background image and colour are passed as null,
     * so applyBackground sets only the text colour.
     */
    protected void applyDialogStyles(View dialogView, FaqButtonDialog dialogData, TextView... texts) {
        if (texts != null) {
            for (TextView text : texts) {
                styleTextView(dialogData, text, null, null);
            }
        }
    }

    protected void applyStyles(BaseEntity styles, TextView... texts) {
        if (texts != null) {
            for (TextView text : texts) {
                styleTextView(styles, text, null, null);
            }
        }
    }

    /**
     * The cast requires the host to be a FaqDetailsActivity, and any other host throws
     * ClassCastException. Feedback is always sent with positive set to false.
     */
    protected void sendNegativeFeedback(int faqId, String message) {
        FaqDetailsActivity activity = (FaqDetailsActivity) getActivity();
        activity.sendFeedback(faqId, false, message);
    }

    /**
     * Keeps the container in a field for subclasses. Its background comes from the dialog's image
     * URL or colour, and text is null, so no text colour is touched.
     */
    protected void bindDialogContainer(View dialogLayout, FaqButtonDialog dialogData) {
        container = (LinearLayout) dialogLayout.findViewById(R.id.uc_faqDialogContainer);
        applyBackground(container, null, dialogData.getBackgroundImageUrl(), dialogData.getBackgroundColor(), null);
    }

    protected void styleTextView(BaseEntity styles, TextView text, String backgroundImage, String backgroundColor) {
        text.setTypeface(AppUtils.parseTypeface(styles.getFontFamily()), AppUtils.parseFontStyle(styles.getFontStyle()));
        text.setTextSize(AppUtils.parseTextSizeUnit(styles.getFontSizeUnit()), AppUtils.parseTextSize(styles.getFontSize()));

        applyBackground(text, text, backgroundImage, backgroundColor, styles.getFontColor());
    }

    /**
     * A non-empty URL that passes URLUtil.isValidUrl wins, and the colour is handed to the loader.
     * Without such a URL, a non-null colour is parsed with uc_faq_green as the default, and a null
     * colour leaves the background unchanged. The text colour defaults to white.
     */
    protected void applyBackground(View view, TextView text, String imageUrl, String color, String textColor) {
        if (!TextUtils.isEmpty(imageUrl) && URLUtil.isValidUrl(imageUrl)) {
            BackgroundImageLoader loader = new BackgroundImageLoader(getActivity().getApplicationContext(), view);
            loader.setBackgroundColor(color);
            loader.execute(imageUrl);
        } else if (color != null) {
            view.setBackgroundColor(AppUtils.parseColorOrDefault(color, getResources().getColor(R.color.uc_faq_green)));
        }

        if (text != null) {
            text.setTextColor(AppUtils.parseColorOrDefault(textColor, Color.WHITE));
        }
    }

    /**
     * Reads the back-to-FAQ label from the FAQ feedback settings and falls back to the
     * uc_back_to_faqs resource.
     */
    protected void setBackToFaqText(TextView text) {
        Faq styles = CareSession.getInstance().getAppSettings().getAppSettings().getFaq();
        String backToFaq = AppUtils.defaultIfEmpty(styles.getFaqFeedback().getBackToFaq(), getString(R.string.uc_back_to_faqs));
        text.setText(backToFaq);
    }
}
