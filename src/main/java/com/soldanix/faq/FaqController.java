package com.soldanix.faq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.AlertDialogFragment;
import com.soldanix.FaqBaseDialogFragment;
import com.soldanix.FaqNegativeFeedbackDialog;
import com.soldanix.FaqPositiveFeedbackDialog;
import com.soldanix.R;
import com.soldanix.SoldaNixUtils;
import com.soldanix.events.EventsManager;
import com.soldanix.faq.activities.FaqDetailsActivity;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqEvent;
import com.soldanix.faq.entities.FaqEventData;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.CareSession;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * FaqController.java is responsible for orchestrating works related
 * to handling faq items. Something like presenter and data holder in one.
 */

public class FaqController {

    /**
     * Both flags are set once and never cleared, so each guarded action runs at most once per
     * controller.
     */
    private boolean itemDialogShown;
    private boolean positiveFeedbackSent;
    private WeakReference<Context> contextRef;

    public FaqController(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * This method is responsible for reporting the FAQ read event
     * with the given category and FAQ ids.
     */
    public void logFaqRead(int categoryID, int faqID) {
        // Dimensions are set before the faq_read event is tracked.
        EventsManager.getInstance(contextRef.get()).setExtraMetrics(categoryID, faqID);
        EventsManager.getInstance(contextRef.get()).trackEvent("faq_read");
    }

    /**
     * This method is responsible for id extracting from <b>url</b>.
     * The id is the path segment at position <b>pos</b> counted from the end.
     */
    public int parseIdFromUrl(String url, int pos) {
        // Stays 0 when the URL or the chosen segment cannot be parsed.
        int id = 0;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {

            // Requires 1 <= pos <= segment count, otherwise indexing throws. Example: "/faq/12/34"
            // split on File.separator ("/" on Android) gives ["", "faq", "12", "34"]; pos 1 yields
            // 34, pos 2 yields 12.
            String[] segments = uri.getPath().split(File.separator);
            String idStr = segments[segments.length - pos];

            try {
                id = Integer.parseInt(idStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * This method is responsible for FAQ id extracting
     * from the <b>server path</b> to open it in the FaqDetailsActivity
     *
     * @param path      is a path to FAQ address.
     * @param separator the additional data
     *                  in the <b>whole path</b> to follow <b>FAQ id</b>
     */
    public void openFaqFromPath(String path, String separator) {
        FaqItem item = new FaqItem();
        int id = 0;
        // replace removes every occurrence of separator, not only a leading one. Example: path
        // "faq/42" with separator "faq/" leaves "42".
        String clearPath = path.replace(separator, "").trim();
        // isDigitsOnly is true for an empty string and for digit runs beyond int range; parseInt
        // then throws and id stays 0.
        if (TextUtils.isDigitsOnly(clearPath)) {
            try {
                id = Integer.parseInt(clearPath);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // An id of 0 reaches openFaqItem and shows the unknown-FAQ error unless the loaded FAQs
        // hold an item with id 0.
        item.setId(id);
        openFaqItem(item);
    }

    /**
     * This method is responsible for FAQ activation.
     * It checks the FAQ item and shows it, or shows the unknown FAQ error.
     *
     * @param input FAQ item.
     */
    private void openFaqItem(FaqItem input) {
        if (isItemValid(input)) {
            startDetailsActivity(input);
        } else {
            // Configured unknown-FAQ text, defaulting to the bundled uc_unknown_faq string when it
            // is empty.
            String unknownFaq = SoldaNixUtils.defaultIfEmpty(
                    CareSession.getInstance().getAppSettings().getAppSettings().getFaq().getUnknownFaq(),
                    contextRef.get().getString(R.string.uc_unknown_faq));

            showErrorDialog(unknownFaq);
        }
    }

    private void startDetailsActivity(FaqItem item) {
        try {
            Intent intent = new Intent(contextRef.get(), FaqDetailsActivity.class);
            // FaqDetailsActivity must read the item under this same key.
            intent.putExtra("faq_item_details", item);
            contextRef.get().startActivity(intent);
        } catch (Exception e) {
            // A failure to start the activity is only printed; no error dialog follows.
            e.printStackTrace();
        }
    }

    /**
     * This method is responsible for check the current FAQ item
     * is stored in {@link CareSession#getFaqs()}
     */
    private boolean isItemValid(@NonNull FaqItem input) {
        if (input != null)
            return containsItem(input.getId());
        else
            return false;
    }

    /**
     * This method searches the FAQ item in {@link CareSession#getFaqs()}
     */
    public boolean containsItem(long id) {
        // Linear scan across all categories; false when none are loaded or no item matches.
        for (FaqCategory category : CareSession.getInstance().getFaqs().getCategories())
            for (FaqItem item : category.getFaqItems())
                if (item.getId() == id)
                    return true;
        return false;
    }

    /**
     * This method searches the FAQ category in {@link CareSession#getFaqs()}
     */
    public boolean containsCategory(long id) {
        for (FaqCategory category : CareSession.getInstance().getFaqs().getCategories())
            if (category.getId() == id)
                return true;
        return false;
    }

    /**
     * This method build json string with FAQ feedback.
     *
     * @param faqId   FAQ item to collect the feedback
     * @param state   true if feedback state is positive (otherwise, false).
     * @param message negative feedback in text format.
     * @return json string with FAQ feedback.
     */
    public String buildFeedbackJson(int faqId, boolean state, String message) {
        FaqEventData eventData = new FaqEventData();
        eventData.setItemId(faqId);
        eventData.setPositive(state);
        // The message is dropped for positive feedback.
        if (!state) {
            eventData.setMessage(message);
        }
        FaqEvent faqEvent = new FaqEvent();
        faqEvent.setFaqEventData(eventData);
        return new Gson().toJson(faqEvent);
    }

    /**
     * This method is responsible for the feedback dialog creation
     * in the {@link FaqDetailsActivity}
     *
     * @param faqEvent {@link FaqEvent} the feedback event
     */
    public void showFeedbackDialog(FaqEvent faqEvent) {
        // The context must be an AppCompatActivity; the dialog is skipped while it is finishing.
        if (faqEvent != null && !((AppCompatActivity) contextRef.get()).isFinishing()) {
            FaqPositiveFeedbackDialog.newInstance(faqEvent)
                    .show(((AppCompatActivity) contextRef.get()).getSupportFragmentManager(), FaqPositiveFeedbackDialog.TAG);
        }
    }

    /**
     * This method sends a positive feedback through the {@link FaqDetailsActivity},
     * only once per controller.
     */
    public void sendPositiveFeedback() {
        // The context must be a FaqDetailsActivity; positive feedback is sent with an empty
        // message.
        if (!positiveFeedbackSent) {
            positiveFeedbackSent = true;
            ((FaqDetailsActivity) contextRef.get()).sendFeedback(FaqBaseDialogFragment.currentFeedbackId, true, "");
        }
    }

    /**
     * This method shows the negative feedback dialog for the given FAQ item,
     * only once per controller.
     */
    public void showItemDialog(FaqItem faqItem) {
        if (!itemDialogShown) {
            itemDialogShown = true;
            // Requires an AppCompatActivity context.
            FaqNegativeFeedbackDialog.newInstance(FaqBaseDialogFragment.currentFeedbackId, faqItem)
                    .show(((AppCompatActivity) contextRef.get()).getSupportFragmentManager(), FaqNegativeFeedbackDialog.TAG);
        }
    }

    /**
     * This method shows an error dialog to the user on the UI thread.
     */
    public void showErrorDialog(final String message) {
        ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures while showing the dialog, such as after the activity state is saved,
                // are only printed.
                try {
                    AlertDialogFragment.newInstance(message)
                            .show(((FragmentActivity) contextRef.get()).getSupportFragmentManager(), AlertDialogFragment.TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Call last: afterwards every method that uses the context fails.
     */
    public void release() {
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = null;
    }
}
