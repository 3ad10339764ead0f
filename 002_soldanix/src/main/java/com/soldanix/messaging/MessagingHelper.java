package com.soldanix.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.soldanix.AlertDialogFragment;
import com.soldanix.AppUtils;
import com.soldanix.FaqItem;
import com.soldanix.ImageLoader;
import com.soldanix.R;
import com.soldanix.SettingsStore;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.soldanix.messaging.entities.ActionEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessagingHelper {

    public static boolean showTimestamps = true;
    public static boolean logEnabled = false;

    private Context context;

    public MessagingHelper(Context context) {
        this.context = context;
    }

    /**
     * Uses the same date pattern as the adapter, so locally created timestamps match reformatted
     * live ones.
     */
    public String currentTimestamp() {
        String dateFormat= AppUtils.getDateFormatPattern();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = AppUtils.createDateFormat(dateFormat);
        String timestamp = sdf.format(cal.getTime());
        return timestamp;
    }

    /**
     * Posted to the UI thread so it can be called from background callbacks. The context must be a
     * FragmentActivity. Failures while showing, for example after state is saved, are only logged.
     */
    public void showReconnectDialog(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty message falls back to the default reconnect text.
                    String reconnect = AppUtils.defaultIfEmpty(message, context.getString(R.string.uc_reconnect));

                    AlertDialogFragment.newInstance(reconnect)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), AlertDialogFragment.TAG);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyActionMessage(SoldaNixMessagingCallbacks listener, String imageUrl, String bonusText) {
        if (listener != null) {
            ActionEntity actionEntity = new ActionEntity();
            actionEntity.setBonusImageUrl(imageUrl);
            actionEntity.setBonusText(bonusText);
            listener.onActionMessageReceived(actionEntity);
        }
    }

    /**
     * Opens the settings drawer only when no first name is stored.
     */
    public void runWhenOnline(UserSettingsDrawer userSettingsDrawer) {
        if (new SettingsStore(context).isFirstNameEmpty()) {
            userSettingsDrawer.open();
        }
    }

    public void scrollTo(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
    }

    public void loadImage(ImageView imageView, String url) {
        if (URLUtil.isValidUrl(url)) {
            ImageLoader.with(context)
                    .load(AppUtils.toHttps(url))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(imageView);
        }
    }

    public String buildFaqFeedbackText(Intent intent, String defaultPrefix) {
        String feedbackText = intent.getStringExtra("faq_item_feedback_text");
        FaqItem faqItem = (FaqItem) intent.getSerializableExtra("faq_item");

        StringBuilder builder = new StringBuilder();
        builder.append(AppUtils.defaultIfEmpty(defaultPrefix, context.getString(R.string.uc_livechat_faq_message_prefix)));
        builder.append(" ");
        builder.append("soldanix://faq/");
        if (faqItem != null) {
            builder.append(faqItem.getId());
            builder.append(" > ");
            builder.append(faqItem.getTitle());
            builder.append(": ");
        }
        if (!TextUtils.isEmpty(feedbackText)) {
            builder.append("\n");
            builder.append(feedbackText);
        }
        return builder.toString();
    }
}
