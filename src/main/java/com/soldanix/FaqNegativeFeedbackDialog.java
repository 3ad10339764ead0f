/*
 * Dialog shown for negative feedback: the user may type a reason, submit it, go back, or message
 * an agent when live chat is enabled. newInstance stores the feedback id and the FaqItem as
 * arguments. onCreateView reads them, together with the No-button dialog settings from
 * CareSession, before binding views. Every button click dismisses the dialog and reports the
 * feedback through the host FaqDetailsActivity, and cancelling reports it through onCancel.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.faq.entities.FaqButtonDialog;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.models.CareSession;

/**
 * FaqNegativeFeedbackDialog is shown when a user selects NO to a FaqDetailsActivity.
 **/
public class FaqNegativeFeedbackDialog extends FaqBaseDialogFragment implements DialogInterface.OnCancelListener {

	public static final String TAG = FaqNegativeFeedbackDialog.class.getSimpleName();

	private TextView submitView;
	private Button messageAgentButton, backButton;
	private EditText feedbackEditText;
	private int feedbackId;
	private FaqItem faqItem;

	public static FaqNegativeFeedbackDialog newInstance(int feedbackId , FaqItem faqItem) {
		Bundle args = new Bundle();
		args.putInt("faq_feedback_id", feedbackId);
		args.putSerializable("faq_item", faqItem);

		FaqNegativeFeedbackDialog dialog = new FaqNegativeFeedbackDialog();
		dialog.setArguments(args);

		return dialog;
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.uc_faq_negative_feedback_dialog, container);
		context = getActivity().getApplicationContext();

		// A missing argument yields id 0.
		feedbackId = getArguments().getInt("faq_feedback_id", 0);
		faqItem = (FaqItem)getArguments().getSerializable("faq_item");

		dialog = CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getFaqFeedback()
						.getFaqNoButton().getFaqButtonDialog();

		// Order matters: the edit text must be bound before bindEntity, whose super call runs
		// setupListeners on feedbackEditText.
		bindDialogContainer(rootView, dialog);

		bindFeedbackInput(rootView);

		styleDialogViews(rootView, dialog);

		bindEntity(rootView, dialog.getFaqDialogButton());

		return rootView;
	}

	private void bindFeedbackInput(View rootView) {
		feedbackEditText = (EditText) rootView.findViewById(R.id.uc_negativeFeedbackEditText);
		feedbackEditText.setHint(SoldaNixUtils.defaultIfEmpty(dialog.getMessageHint(), getString(R.string.uc_feedback_hint)));
		// The input takes its font from the dialog's message entity.
		styleText(dialog.getMessage(), feedbackEditText, null, null);
	}

	@Override
	protected void styleDialogViews(View rootView, FaqButtonDialog dialog, TextView... views) {
		TextView dialogTitle = (TextView) rootView.findViewById(R.id.uc_negativeFeedbackDialogTitle);
		TextView dialogText = (TextView) rootView.findViewById(R.id.uc_negativeFeedbackDialogText);
		dialogTitle.setText(SoldaNixUtils.defaultIfEmpty(dialog.getTitle(), getString(R.string.uc_we_are_sorry)));
		dialogText.setText(SoldaNixUtils.defaultIfEmpty(dialog.getText(), getString(R.string.uc_feedback_message)));
		super.styleDialogViews(rootView, dialog, dialogTitle, dialogText);
	}

	@Override
	protected void bindEntity(View rootView, BaseEntity baseEntity, TextView... views) {
		messageAgentButton = (Button) rootView.findViewById(R.id.uc_messageAgentButton);
		submitView = (TextView) rootView.findViewById(R.id.uc_submit_btn);
		backButton = (Button) rootView.findViewById(R.id.uc_back_faq_btn);

		messageAgentButton.setOnClickListener(this);
		submitView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		setButtonTexts(submitView, messageAgentButton);
		setBackToFaqText(backButton);

		// Calling super only after the three lookups lets setupListeners reach submitView and
		// backButton.
		super.bindEntity(rootView, baseEntity, messageAgentButton, submitView, backButton);

		// The agent button's background uses the button entity's background color, with green as
		// the fallback.
		messageAgentButton.setBackgroundColor(SoldaNixUtils.parseColorOr(baseEntity.getBackgroundColor(), getResources().getColor(R.color.uc_faq_green)));

		if (!CareSession.getInstance().getAppSettings().isLiveChatEnabled()) {
			messageAgentButton.setVisibility(View.GONE);
		} else {
			messageAgentButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void setupListeners() {
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank or whitespace-only text disables submit at half opacity and shows the back
				// button; any other text enables submit and hides back. Example: typing a single
				// space keeps submit disabled.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					submitView.setAlpha(1f);
					submitView.setEnabled(true);
					backButton.setVisibility(View.INVISIBLE);
				} else {
					submitView.setAlpha(.5f);
					submitView.setEnabled(false);
					backButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	@Override
	public void onClick(View v) {
		// Dismissing with state loss allowed avoids an exception if the click lands after the
		// state was saved.
		dismissAllowingStateLoss();

		if (v.getId() == R.id.uc_messageAgentButton)
			openMessaging();
		// Every button, including back, sends the typed text, which may be empty, with the
		// argument id.
		sendNegativeFeedback(feedbackId,feedbackEditText.getText().toString());

	}

	private void openMessaging() {
		// Without network only the error dialog shows, though onClick still sends the feedback.
		if (!SoldaNixUtils.isNetworkAvailable(context)) {
			SoldaNixUtils.showErrorDialog(getActivity());
		} else {
			Intent messageIntent = new Intent(context, MessagingActivity.class );
			messageIntent.putExtra("faq_item", faqItem);
			messageIntent.putExtra("faq_item_feedback_text", feedbackEditText.getText().toString());
			startActivity(messageIntent);
			// Finishing the host means returning from messaging does not land on the details
			// screen.
			getActivity().finish();
		}
	}

	private void setButtonTexts(TextView submitView, Button messageAgentButton) {
		submitView.setText(SoldaNixUtils.defaultIfEmpty(dialog.getSubmit(), getString(R.string.uc_submit)));
		messageAgentButton.setText(SoldaNixUtils.defaultIfEmpty(dialog.getMessageAgent(), getString(R.string.uc_message_agent)));
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Cancelling sends the shared currentFeedbackId as the id with no message.
		sendNegativeFeedback(FaqBaseDialogFragment.currentFeedbackId,null);
	}
}
