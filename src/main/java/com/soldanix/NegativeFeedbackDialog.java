/*
 * Dialog shown after a "no" answer on an FAQ item. It collects an optional comment and offers to
 * submit it, message a live agent, or go back to the FAQ list. onCreateView reads the feedback id
 * and item from the arguments and loads the "no" button's dialog settings from the session. It
 * then binds the container, sets up the text field, and styles the text and the buttons, in that
 * order. Every click dismisses the dialog and sends negative feedback with the typed text, while
 * cancelling sends it with a null text.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.soldanix.models.CareSession;
import com.soldanix.faq.activities.FaqActivity;
import com.soldanix.messaging.MessagingActivity;

public class NegativeFeedbackDialog extends FaqDialogFragment implements DialogInterface.OnCancelListener {
    public static final String TAG = NegativeFeedbackDialog.class.getSimpleName();

    private Button messageAgentButton;
    private TextView submitTextView;
    private TextView backFaqTextView;
    private EditText feedbackEditText;
    /**
     * Taken from the arguments, defaulting to 0 when the key is missing. Clicks send this id,
     * whereas onCancel sends the shared currentFeedbackId.
     */
    private int feedbackId;
    private FaqItem faqItem;

    public static NegativeFeedbackDialog newInstance(int feedbackId, FaqItem faqItem) {
        Bundle arguments = new Bundle();
        arguments.putInt("faq_feedback_id", feedbackId);
        arguments.putSerializable("faq_item", faqItem);
        NegativeFeedbackDialog fragment = new NegativeFeedbackDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_faq_negative_feedback_dialog, null);
        context = getActivity().getApplicationContext();

        feedbackId = getArguments().getInt("faq_feedback_id", 0);
        faqItem = (FaqItem) getArguments().getSerializable("faq_item");

        // dialogData must be set before the calls below, because the input hint, the message
        // styling and the button labels all read from it.
        dialogData = CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getFaqFeedback()
                .getFaqNoButton().getFaqButtonDialog();

        bindDialogContainer(view, dialogData);
        setupFeedbackInput(view);
        applyDialogStyles(view, dialogData);
        applyStyleAndRefresh(view, dialogData.getFaqDialogButton());

        return view;
    }

    private void setupFeedbackInput(View view) {
        feedbackEditText = (EditText) view.findViewById(R.id.uc_negativeFeedbackEditText);
        // Uses the configured hint, or the uc_feedback_hint string when the hint is empty.
        feedbackEditText.setHint(AppUtils.defaultIfEmpty(dialogData.getMessageHint(), getString(R.string.uc_feedback_hint)));
        styleTextView(dialogData.getMessage(), feedbackEditText, null, null);
    }

    @Override
    protected void applyDialogStyles(View view, FaqButtonDialog data, TextView... views) {
        TextView dialogTitleTextView = (TextView) view.findViewById(R.id.uc_negativeFeedbackDialogTitle);
        TextView dialogTextTextView = (TextView) view.findViewById(R.id.uc_negativeFeedbackDialogText);
        // The title and body fall back to bundled strings when the settings leave them empty. Both
        // views are then passed up so the base class styles them.
        dialogTitleTextView.setText(AppUtils.defaultIfEmpty(data.getTitle(), getString(R.string.uc_we_are_sorry)));

        dialogTextTextView.setText(AppUtils.defaultIfEmpty(data.getText(),
                getString(R.string.uc_feedback_message)));

        super.applyDialogStyles(view, data, dialogTitleTextView, dialogTextTextView);
    }

    @Override
    protected void applyStyleAndRefresh(View view, BaseEntity styles, TextView... views) {
        messageAgentButton = (Button) view.findViewById(R.id.uc_messageAgentButton);
        submitTextView = (TextView) view.findViewById(R.id.uc_submitTextView);
        backFaqTextView = (TextView) view.findViewById(R.id.uc_backFaqTextView);
        messageAgentButton.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
        backFaqTextView.setOnClickListener(this);

        // The labels and the back text are set before the base styling runs on all three views.
        applyLabels(submitTextView, messageAgentButton);
        setBackToFaqText(backFaqTextView);
        super.applyStyleAndRefresh(view, styles, messageAgentButton, submitTextView, backFaqTextView);

        // Set after the base styling, so this colour is the last one applied: the style's
        // background colour, or uc_faq_green as the default.
        messageAgentButton.setBackgroundColor(AppUtils.parseColorOrDefault(styles.getBackgroundColor(),
                getResources().getColor(R.color.uc_faq_green)));

        // The agent button is shown only while live chat is enabled in the app settings.
        if (!CareSession.getInstance().getAppSettings().isLiveChatEnabled()) {
            messageAgentButton.setVisibility(View.GONE);
        } else {
            messageAgentButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupViews() {
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: submit is dimmed to half opacity and
                // disabled, and the back link reappears. Any real text enables submit and hides
                // the back link while keeping its space in the layout.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    submitTextView.setAlpha(1f);
                    submitTextView.setEnabled(true);
                    backFaqTextView.setVisibility(View.INVISIBLE);
                } else {
                    submitTextView.setAlpha(0.5f);
                    submitTextView.setEnabled(false);
                    backFaqTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // dismissAllowingStateLoss closes the dialog even if the host has already saved its state,
        // and this happens before any navigation starts.
        dismissAllowingStateLoss();

        int id = v.getId();
        if (id == R.id.uc_messageAgentButton) {
            openMessaging();
        } else if (id == R.id.uc_backFaqTextView) {
            startActivity(new Intent(context, FaqActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            getActivity().finish();
        }

        // Runs after every click, including the agent and back paths, and sends the text typed so
        // far.
        sendNegativeFeedback(feedbackId, feedbackEditText.getText().toString());
    }

    private void openMessaging() {
        if (AppUtils.isNetworkConnected(context)) {
            Intent intent = new Intent(context, MessagingActivity.class);
            intent.putExtra("faq_item", faqItem);
            intent.putExtra("faq_item_feedback_text", feedbackEditText.getText().toString());
            // CLEAR_TASK with NEW_TASK clears the current task, so the messaging screen starts as
            // its only activity. The FAQ item and the typed text travel with it as extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            // Without a network connection the user sees a support alert instead of the messaging
            // screen.
            showSupportDialog();
        }
    }

    private void showSupportDialog() {
        if (getActivity() instanceof FragmentActivity) {
            // Posted to the UI thread. Any exception while showing the alert is caught and
            // printed, so in that case the alert simply does not appear.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                        alertDialogFragment.show(getActivity().getSupportFragmentManager(),
                                AlertDialogFragment.TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void applyLabels(TextView submitTextView, Button messageAgentButton) {
        submitTextView.setText(AppUtils.defaultIfEmpty(dialogData.getSubmit(),
                getString(R.string.uc_submit)));
        messageAgentButton.setText(AppUtils.defaultIfEmpty(dialogData.getMessageAgent(),
                getString(R.string.uc_message_agent)));
    }

    /**
     * Cancelling passes currentFeedbackId and a null text to sendNegativeFeedback.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        sendNegativeFeedback(currentFeedbackId, null);
    }
}
