/*
 * Collects chat UI helpers: timestamp formatting, alert dialogs, broadcasting an action message,
 * FAQ feedback text, image loading and the colouring of text views and layouts. Most static
 * helpers style views from colour, font and size strings, with fallbacks through SoldaNixUtils.
 * The instance methods use the Context from the constructor, and showAlert needs that Context to
 * be a FragmentActivity. publishAction sends an action on the Rx bus and then to each callback,
 * with the bus fetched lazily by getBus.
 */
package com.soldanix.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.BusEvents;
import com.soldanix.AlertDialogFragment;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.soldanix.faq.entities.FaqItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import org.joda.time.DateTime;

public class MessagingHelper {

    /**
     * A static flag, shared by all instances and all screens for the life of the process. Nothing
     * in these helpers reads it or resets it.
     */
    public static boolean  greetingShown = false;

    private final Context context;
    private AndroidRxBus bus;

    public MessagingHelper(Context context) {
        this.context = context;
    }

    /**
     * Formats the current moment with the app's configured date pattern. The Calendar only wraps
     * currentTimeMillis, so the result is the same as formatting new Date() with that pattern.
     */
    public static String getCurrentTimeString() {
        String myFormat = SoldaNixUtils.getDateFormat();
        SimpleDateFormat sdf = SoldaNixUtils.parseDateFormat(myFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return sdf.format(calendar.getTime());
    }

    /**
     * Posts to the UI thread because showing a dialog fragment must happen there. It casts the
     * context to Activity and then to FragmentActivity, so any other context type throws
     * ClassCastException before anything is posted.
     */
    public void showAlert(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialogFragment
                            .newInstance(message)
                            .show(((FragmentActivity) context).getSupportFragmentManager(),
                                    AlertDialogFragment.TAG);
                } catch (Exception e) {
                    PrettyLogger.error(" Error generate AlertDialog : " + e.toString());
                }
            }
        });
    }

    /**
     * Builds one ActionEntity and hands that same object first to bus subscribers and then to
     * every non-null callback. A null callbacks set throws after the bus publish has already
     * happened.
     */
    public void publishAction(Set<SoldaNixMessagingCallbacks> callbacks, String actionImageUrl, String actionText, String actionTimestamp) {
        ActionEntity action = new ActionEntity();
        action.setActionImageUrl(actionImageUrl);
        action.setActionText(actionText);
        action.setActionTimestamp(actionTimestamp);
        getBus().publish(BusEvents.ACTION_RECEIVED, action);

        for (SoldaNixMessagingCallbacks soldaNixMessagingCallbacks : callbacks) {
            if (soldaNixMessagingCallbacks != null) {
                soldaNixMessagingCallbacks.onActionMessageReceived(action);
            }
        }

    }

    public static boolean isEligible(@NonNull SoldaNixPreferences storage, boolean isCustomerLoggedIn) {
        if (storage != null) {
            return !storage.hasFirstName() && !isCustomerLoggedIn && storage.shouldShowUserSettings();
        } else {
            return true;
        }
    }

    public static void scrollTo(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
    }

    public  void loadImage(ImageView imageView, String logoImageUrl) {
        // Invalid or null URLs load nothing and leave the image view unchanged. Valid ones are
        // passed through toHttps before Picasso loads them.
        if (URLUtil.isValidUrl(logoImageUrl)) {
            Picasso
                    .with(context)
                    .load(SoldaNixUtils.toHttps(logoImageUrl))
                    .placeholder(android.R.color.transparent)
                    .into(imageView);
        }
    }

    public String buildFaqFeedbackMessage(Intent intent, final String messagePrefix) {
        String feedbackText = intent.getStringExtra("faq_item_feedback_text");
        FaqItem faqItem = (FaqItem) intent.getSerializableExtra("faq_item");
        StringBuilder message = new StringBuilder();
        message.append(SoldaNixUtils.defaultIfEmpty(messagePrefix, context.getString(R.string.uc_livechat_faq_message_prefix)));
        if (faqItem != null) {
            message
                    .append("\n")
                    .append("soldanix://faq/")
                    .append(faqItem.getId())
                    .append("\n")
                    .append(faqItem.getTitle());
        }

        if (!TextUtils.isEmpty(feedbackText)) {
            message.append("\n")
                    .append(context.getString(R.string.uc_livechat_faq_message_customers_feedback))
                    .append("\n")
                    .append(feedbackText);
        }

        return message.toString();
    }

    /**
     * The timestamp is parsed by Joda's DateTime constructor, which reads ISO-8601 strings and
     * throws IllegalArgumentException on any other format. It is then printed with the given
     * pattern in the device's default zone.
     */
    public static String formatDate(String timestamp, String myFormat) {
        SimpleDateFormat sdf = SoldaNixUtils.parseDateFormat(myFormat);
        long longDate = new DateTime(timestamp).getMillis();
        return sdf.format(new Date(longDate));
    }

    private  void applyBackground(@Nullable LinearLayout layoutBackground, Drawable background, String defaultBackgroundColor) {

        if(background!=null && layoutBackground!=null){
                // SRC_IN keeps the drawable's shape and replaces its colour with the given one.
                // Color.parseColor throws IllegalArgumentException on an unparseable colour,
                // unlike the parseColorOr fallbacks used elsewhere.
                background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(defaultBackgroundColor), PorterDuff.Mode.SRC_IN));
                layoutBackground.setBackgroundDrawable(background);
        }
    }

    public static void setBackground(TextView textView, Drawable drawable) {
        if(drawable!=null){
            // Removes any tint a previous call left on this drawable, such as one from
            // applyBackground, before it is set on the view.
            drawable.clearColorFilter();
            textView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * One colour string styles both link and body text. If it cannot be parsed, links fall back to
     * blue and body text to black, passed as the second argument to parseColorOr.
     */
    public static void styleText(TextView textView, String textColor, String fontStyle, String fontType, String fontSize, String unit) {
        textView.setLinkTextColor(SoldaNixUtils.parseColorOr(textColor, Color.BLUE));
        textView.setTextColor(SoldaNixUtils.parseColorOr(textColor, Color.BLACK));
        textView.setTypeface(SoldaNixUtils.getTypeface(fontType), SoldaNixUtils.getFontStyle(fontStyle));
        textView.setTextSize(SoldaNixUtils.getFontSizeUnit(unit), SoldaNixUtils.getFontSize(fontSize));
    }

    public static void styleTextWithBackground(TextView textView, String textColor, String fontStyle, String fontType, String fontSize, String unit, String background) {
        styleText(textView,textColor,fontStyle,fontType,fontSize,unit);
        setViewBackgroundColor(textView,background);
    }

    public static void setViewBackgroundColor(View view,String backgroundColor){
        if(view!=null){
            view.setBackgroundColor(SoldaNixUtils.parseColorOr(backgroundColor,Color.WHITE));
        }
    }

    /**
     * Only a background that is already a GradientDrawable is changed, and it is changed in place.
     * Any other background, or a null one, is left as it is. An unparseable border or fill colour
     * becomes white.
     */
    public static void setBorderAndFill(@NonNull View viewWithBackground,@NonNull String borderColor,int strokeWidth, @NonNull String fillColor){

        if(viewWithBackground !=null  &&  borderColor!=null){
            int parseBorderColor = SoldaNixUtils.parseColorOr(borderColor, Color.WHITE);
            int parseFillColor = SoldaNixUtils.parseColorOr(fillColor, Color.WHITE);

            Drawable background = viewWithBackground.getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable shapeDrawable = (GradientDrawable) background;
                shapeDrawable.setStroke(strokeWidth, parseBorderColor);
                shapeDrawable.setColor(parseFillColor);
            }

        }

    }

    public void applyLayoutBackground(LinearLayout linearLayout, @Nullable LinearLayout parentLayout, int drawable, String backgroundColor) {
        // A positive value is treated as a drawable resource id. Its tinted copy goes on
        // parentLayout, and linearLayout is left unchanged. Zero or a negative value means no
        // drawable, so the colour is set directly on linearLayout instead.
        if (drawable > 0) {
            applyBackground(parentLayout, context.getResources().getDrawable(drawable), backgroundColor);
        } else {
            MessagingHelper.setViewBackgroundColor(linearLayout, backgroundColor);
        }
    }

    /**
     * Fetched from the SoldaNix singleton on first use, then cached.
     */
    public  AndroidRxBus getBus() {
        if (bus == null)
            bus = SoldaNix.getInstance().getBus();
        return bus;
    }

}
