/*
 * Dialog shown for positive feedback, offering a return to the FAQ list or a plain dismiss. Its
 * texts come from the Yes-button dialog settings in CareSession, overridden by the title and
 * message of the FaqEvent passed to newInstance. Its buttons are styled through the base class.
 * The dialog has no input, so setupListeners does nothing.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.faq.activities.FaqActivity;
import com.soldanix.faq.entities.FaqButtonDialog;
import com.soldanix.faq.entities.FaqEvent;
import com.soldanix.faq.entities.FaqEventResult;
import com.soldanix.models.CareSession;

/**
 * FaqPositiveFeedbackDialog is shown when a user selects YES for a FaqDetailsActivity.
 *
 */
public class FaqPositiveFeedbackDialog extends FaqBaseDialogFragment {

    public static final String TAG = FaqPositiveFeedbackDialog.class.getSimpleName();

    private Button backButton, dismissButton;
    private FaqEvent event;

    public static FaqPositiveFeedbackDialog newInstance(FaqEvent event) {
        Bundle args = new Bundle();
        args.putSerializable("faq_event", event);

        FaqPositiveFeedbackDialog dialog = new FaqPositiveFeedbackDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.uc_faq_positive_feedback_dialog, container);
        context = getActivity().getApplicationContext();
        // The event is read before styleDialogViews runs, because that method uses it to pick the
        // texts; it may be null.
        event = (FaqEvent)getArguments().getSerializable("faq_event");

        dialog = CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getFaqFeedback()
                    .getFaqYesButton().getFaqButtonDialog();

        bindDialogContainer(rootView, dialog);

        styleDialogViews(rootView, dialog);

        bindEntity(rootView, dialog.getFaqDialogButton());

        return rootView;
    }

    @Override
    protected void styleDialogViews(View rootView, FaqButtonDialog dialog, TextView... views) {
        TextView posFeedbackTitle = (TextView) rootView.findViewById(R.id.uc_faqPositiveFeedbackTitle);
        TextView posFeedbackMessage = (TextView) rootView.findViewById(R.id.uc_faqPositiveFeedbackMessage);

        // Each text is chosen in this order: a non-empty event result value, then the configured
        // dialog value, then the string resource. Example: a null event with an empty configured
        // title shows uc_thank_you.
        String dialogTitle = dialog.getTitle();
        String dialogMessage = dialog.getText();

        if (event != null) {
            FaqEventResult faqEventResult = event.getFaqEventResult();

            if (faqEventResult != null) {
                if (faqEventResult.getMessage() != null && !faqEventResult.getMessage().isEmpty())
                    dialogMessage = faqEventResult.getMessage();

                if (faqEventResult.getTitle() != null && !faqEventResult.getTitle().isEmpty())
                    dialogTitle = faqEventResult.getTitle();
            }
        }

        posFeedbackTitle.setText(SoldaNixUtils.defaultIfEmpty(dialogTitle,getString(R.string.uc_thank_you)));
        posFeedbackMessage.setText(SoldaNixUtils.defaultIfEmpty(dialogMessage,
                getString(R.string.uc_pos_feedback_message)));

        super.styleDialogViews(rootView, dialog,
                posFeedbackTitle, posFeedbackMessage);
    }

    @Override
    protected void bindEntity(View rootView, BaseEntity baseEntity, TextView... views) {
        backButton = (Button) rootView.findViewById(R.id.uc_faq_dialog_back_btn);
        dismissButton = (Button) rootView.findViewById(R.id.uc_faq_dialog_dismiss_btn);

        backButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);

        setBackToFaqText(backButton);
        setDismissText(dismissButton);

        // Super styles both buttons with the button entity and then calls the empty
        // setupListeners.
        super.bindEntity(rootView, baseEntity, backButton, dismissButton);
    }

    @Override
    protected void setupListeners() {}

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any branch runs, with state loss allowed.
        dismissAllowingStateLoss();

        int id= v.getId();

        if (id == R.id.uc_faq_dialog_back_btn) {
            // FaqActivity is resumed if it is in the back stack,
            // else it is opened.
            Intent faqIntent= new Intent(context, FaqActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Finishing the host also removes it when FaqActivity was not in the back stack and
            // CLEAR_TOP had nothing to clear.
            startActivity(faqIntent);
            getActivity().finish();
        } else if (id == R.id.uc_faq_dialog_dismiss_btn) {
            dismiss();
        } else {
            // Reached only for a view other than the two buttons, since just these two register
            // this listener.
            PrettyLogger.info(" Indefinite id ");
        }

    }

}
