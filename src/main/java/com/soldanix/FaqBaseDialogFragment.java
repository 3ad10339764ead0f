/*
 * Base for the FAQ feedback dialogs: it builds a titleless dialog that ignores outside touches and
 * offers helpers that style text views and containers from configured entities. Subclasses call
 * bindDialogContainer, then styleDialogViews and bindEntity from onCreateView. bindEntity styles
 * the given views and then calls the subclass's setupListeners, so any view those listeners use
 * must already be found by then. Labels come from the app settings held by CareSession and fall
 * back to string resources when empty. Negative feedback goes to the hosting FaqDetailsActivity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.faq.activities.FaqDetailsActivity;
import com.soldanix.faq.entities.FaqButtonDialog;
import com.soldanix.models.CareSession;

/**
 * FaqBaseDialogFragment provides common methods that all FaqDialogFragments inherit
 *
 */
public abstract class FaqBaseDialogFragment extends DialogFragment implements View.OnClickListener {

	protected Context context;
	protected FaqButtonDialog dialog;
	protected LinearLayout container;
	/**
	 * Shared across all dialog instances; the negative dialog's cancel path reports this id.
	 */
	public static int currentFeedbackId = 0;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This local Dialog is distinct from the FaqButtonDialog field of the same name. The
		// no-title feature is requested here because window features must be set before content is
		// added.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Only outside taps are blocked; the back key can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	protected abstract void setupListeners();

	/**
	 * The view argument is unused here; subclasses override this method to look up and wire their
	 * buttons before calling super.
	 */
	protected void bindEntity(View view, BaseEntity base, TextView... views) {
		styleViews(base, views);
		setupListeners();
	}

	protected void styleDialogViews(View view, FaqButtonDialog base, TextView... views) {
		if (views != null) {
			for (TextView textView : views)
				styleText(base, textView, null, null);
		}
	}

	protected void styleViews(BaseEntity base, TextView... views) {
		if (views != null) {
			for (TextView textView : views)
				styleText(base, textView, null, null);
		}
	}

	/**
	 * The host activity is cast, so the dialog must be shown by a FaqDetailsActivity or a
	 * ClassCastException follows.
	 */
	protected void sendNegativeFeedback(int feedbackId, String negativeFeedbackMessage) {
		((FaqDetailsActivity) getActivity()).sendFeedback(feedbackId, false, negativeFeedbackMessage);
	}

	protected void bindDialogContainer(View view, FaqButtonDialog dialog) {
		container = (LinearLayout) view.findViewById(R.id.uc_faqDialogContainer);
		applyBackground(container, null, dialog.getBackgroundImageUrl(), dialog.getBackgroundColor(), null);
	}

	/**
	 * Every call in these files passes null for both image and color, so only typeface, size and
	 * text color change and the view's background is left as is.
	 */
	protected void styleText(BaseEntity baseEntity, TextView textView, String backgroundImageUrl, String backgroundColor) {
		textView.setTypeface(SoldaNixUtils.getTypeface(baseEntity.getFontFamily()),
				SoldaNixUtils.getFontStyle(baseEntity.getFontStyle()));
		textView.setTextSize(SoldaNixUtils.getFontSizeUnit(baseEntity.getFontSizeUnit()),
				SoldaNixUtils.getFontSize(baseEntity.getFontSize()));
		applyBackground(textView, textView, backgroundImageUrl, backgroundColor, baseEntity.getFontColor());
	}

	protected void applyBackground(View backgroundView, TextView textView, String backgroundImageUrl,
								   String backgroundColor, String fontColor) {
		// A missing or malformed image URL falls back to the color, and a null color leaves the
		// background untouched. A valid URL loads asynchronously, with the color as the task's
		// fallback.
		if (TextUtils.isEmpty(backgroundImageUrl) || !URLUtil.isValidUrl(backgroundImageUrl)) {
			if (backgroundColor != null)
				backgroundView.setBackgroundColor(SoldaNixUtils.parseColorOr(backgroundColor, getResources().getColor(R.color.uc_faq_green)));
		} else {
			BackgroundImageTask backgroundTask = new BackgroundImageTask(getActivity().getApplicationContext(), backgroundView);
			backgroundTask.setFallbackColor(backgroundColor);
			backgroundTask.execute(backgroundImageUrl);
		}
		// Container calls pass no text view, so only text views get the font color, with white as
		// the parseColorOr fallback.
		if (textView != null)
			textView.setTextColor(SoldaNixUtils.parseColorOr(fontColor, Color.WHITE));
	}

	protected void setBackToFaqText(Button backButton) {
		backButton.setText(SoldaNixUtils.defaultIfEmpty(CareSession.getInstance().getAppSettings()
						.getAppSettings().getFaq().getFaqFeedback().getBackToFaq(), getString(R.string.uc_back_to_faqs)));
	}

	protected void setDismissText(Button dismissButton) {
		dismissButton.setText(SoldaNixUtils.defaultIfEmpty(CareSession.getInstance().getAppSettings()
								.getAppSettings().getDismiss(), getString(R.string.uc_dismiss)));
	}

}
