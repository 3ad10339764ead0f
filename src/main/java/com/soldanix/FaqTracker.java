/*
 * Records FAQ reads and drives the yes/no feedback flow for one screen. trackRead takes the
 * article id from the URL and logs a read event, and buildEventJson serializes a feedback payload
 * with Gson. The show and send methods open the positive or negative dialog, or forward positive
 * feedback to the host activity. Two flags ensure that positive feedback is sent, and the negative
 * prompt is shown, at most once per tracker instance.
 */
package com.soldanix;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.soldanix.events.EventsManager;
import com.soldanix.faq.activities.FaqDetailsActivity;
import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Per-screen FAQ helper. The context is cast to AppCompatActivity, and to FaqDetailsActivity in
 * sendPositiveFeedback, so it must be one.
 */
public class FaqTracker {
    private boolean positiveFeedbackSent;
    private boolean feedbackPromptShown;
    private Context context;

    public FaqTracker(Context context) {
        this.context = context;
    }

    public void trackRead(String url, int faqSdkId) {
        // Null or empty URLs are skipped entirely, so no metrics and no event are recorded.
        if (!TextUtils.isEmpty(url)) {
            // Metrics are set before the event is tracked, using the second-to-last path segment
            // as the FAQ id.
            EventsManager.getInstance(context).setExtraMetrics(parseIdFromUrl(url, 2), faqSdkId);
            EventsManager.getInstance(context).trackEvent("faq_read");
        }
    }

    // Reads the numeric path segment found at position pos, counted from the end of the path
    public int parseIdFromUrl(String url, int pos) {
        int id = 0;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (uri != null) {
            String[] pathSegments = uri.getPath().split(File.separator);
            // For the path /faq/123/article, splitting gives "", "faq", "123" and "article". With
            // pos 2 the index is 4 - 2 = 2, which yields 123. A URL that fails to parse leaves id
            // at 0.
            id = Integer.parseInt(pathSegments[pathSegments.length - pos]);
        }

        return id;
    }

    public String buildEventJson(int faqSdkId, boolean yes, String message) {
        FeedbackData data = new FeedbackData();
        data.setFaqI18nId(faqSdkId);
        data.setPositive(yes);
        // Only negative feedback carries a message; positive feedback leaves it unset.
        if (!yes) {
            data.setMessage(message);
        }

        FeedbackResponse faqFeedbackEvent = new FeedbackResponse();
        faqFeedbackEvent.setData(data);

        return new Gson().toJson(faqFeedbackEvent);
    }

    public void showPositiveFeedback(FeedbackResponse faqEvent) {
        // Showing is skipped when there is no event or the activity is already finishing.
        if ((faqEvent != null) && !((AppCompatActivity) context).isFinishing()) {
            PositiveFeedbackDialog.newInstance(faqEvent)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(),
                            PositiveFeedbackDialog.TAG);
        }
    }

    public void sendPositiveFeedback() {
        if (!positiveFeedbackSent) {
            positiveFeedbackSent = true;
            ((FaqDetailsActivity) context).sendFeedback(FaqDialogFragment.currentFeedbackId, true, "");
        }
    }

    public void showNegativeFeedback(FaqItem faqItem) {
        if (!feedbackPromptShown) {
            feedbackPromptShown = true;
            NegativeFeedbackDialog.newInstance(FaqDialogFragment.currentFeedbackId, faqItem)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(),
                            NegativeFeedbackDialog.TAG);
        }
    }
}
