/*
 * Dialog shown after a "yes" answer. It displays the title and message from the feedback result
 * and, depending on the result type, a link back to the FAQ list. onCreateView reads the event
 * from the arguments and the "yes" button's dialog settings, then binds the container, fills and
 * styles the text, and styles the back link. Clicking the link dismisses the dialog and returns to
 * the FAQ screen.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.faq.entities.FaqButtonDialog;
import com.soldanix.models.CareSession;
import com.soldanix.faq.activities.FaqActivity;

public class PositiveFeedbackDialog extends FaqDialogFragment {
    public static final String TAG = PositiveFeedbackDialog.class.getSimpleName();

    private FeedbackResponse faqEvent;
    private TextView backFaqTextView;

    public static PositiveFeedbackDialog newInstance(FeedbackResponse faqEvent) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("faq_event", faqEvent);
        PositiveFeedbackDialog fragment = new PositiveFeedbackDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_faq_positive_feedback_dialog, null);
        context = getActivity().getApplicationContext();

        // Read before applyDialogStyles below, which takes its title and message from this event's
        // result.
        faqEvent = (FeedbackResponse) getArguments().getSerializable("faq_event");

        dialogData = CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getFaqFeedback()
                .getFaqYesButton().getFaqButtonDialog();
        bindDialogContainer(view, dialogData);
        applyDialogStyles(view, dialogData);
        applyStyleAndRefresh(view, dialogData.getFaqDialogButton());

        return view;
    }

    @Override
    protected void applyDialogStyles(View view, FaqButtonDialog data, TextView... views) {
        TextView dialogPositiveFeedbackTitleTextView = (TextView) view.findViewById(R.id.uc_faqPositiveFeedbackTitle);
        TextView dialogPositiveFeedbackMessageTextView = (TextView) view.findViewById(R.id.uc_faqPositiveFeedbackMessage);
        dialogPositiveFeedbackTitleTextView.setText(faqEvent.getResult().getTitle());
        dialogPositiveFeedbackMessageTextView.setText(faqEvent.getResult().getMessage());

        super.applyDialogStyles(view, data, dialogPositiveFeedbackTitleTextView, dialogPositiveFeedbackMessageTextView);
    }

    @Override
    protected void applyStyleAndRefresh(View view, BaseEntity styles, TextView... views) {
        backFaqTextView = (TextView) view.findViewById(R.id.uc_faqDialogBackFaqTextView);
        // The fragment itself is the click listener, and onClick identifies the back link by its
        // id.
        backFaqTextView.setOnClickListener(this);

        setBackToFaqText(backFaqTextView);
        super.applyStyleAndRefresh(view, styles, backFaqTextView);
    }

    @Override
    protected void setupViews() {
        if (faqEvent != null && faqEvent.getResult() != null && faqEvent.getResult().getType() != null) {
            // A result type of "bonus" hides the back link and "message" shows it. Any other type,
            // or a missing event, result or type, leaves the layout's visibility unchanged.
            if (faqEvent.getResult().getType().equals("bonus")) {
                backFaqTextView.setVisibility(View.GONE);
            } else if (faqEvent.getResult().getType().equals("message")) {
                backFaqTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();

        if (v.getId() == R.id.uc_faqDialogBackFaqTextView) {
            // CLEAR_TOP brings an existing FaqActivity to the top and removes the activities above
            // it; the host activity is finished as well.
            startActivity(new Intent(context, FaqActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            getActivity().finish();
        }
    }
}
