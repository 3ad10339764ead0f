/*
 * Shows a list of chat messages in a RecyclerView. It picks each row's layout from the message
 * type and styles each row from messaging settings parsed out of the stored init response. Binding
 * a row sets its text first, turning FAQ references into tappable spans that open a detail screen.
 * It then sets an optional image, the style for the message type, and the timestamp. Style values
 * live in shared adapter fields: loadStyle copies one style record into them and applyViewStyle
 * reads them. So each loadStyle must be followed by its applyViewStyle before another record is
 * loaded.
 */
package com.soldanix.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.AppUtils;
import com.soldanix.ApiConfig;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.Faq;
import com.bumptech.glide.Glide;
import com.soldanix.ProductionUrls;
import com.soldanix.R;
import com.soldanix.models.CareSession;
import com.soldanix.SettingsStore;
import com.soldanix.StagingUrls;
import org.joda.time.DateTime;
import com.soldanix.faq.activities.FaqDetailsActivity;
import com.google.gson.Gson;
import com.soldanix.messaging.entities.Agent;
import com.soldanix.messaging.entities.LiveChatMessage;
import com.soldanix.messaging.entities.Greeting;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.messaging.entities.System;
import com.soldanix.messaging.entities.Timestamp;
import com.soldanix.messaging.entities.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * Must be able to start activities, because FAQ taps call startActivity on it.
     */
    private Context context;
    /**
     * Held by reference, so position and count always follow this list; callers must notify the
     * adapter after changing it.
     */
    private List<LiveChatMessage> messages;
    private SettingsStore preferences;
    /**
     * Per-type style records, read once in loadStyles and reused for every bind.
     */
    private User userStyle;
    private Agent agentStyle;
    private System logStyle;
    private Greeting greetingStyle;
    private Timestamp timestampStyle;
    private Faq faqStyle;

    /**
     * Values of the most recently loaded style record, shared by every row and by bindTimestamp;
     * empty until the first loadStyle.
     */
    private String textColor = "";
    private String fontStyle = "";
    private String fontFamily = "";
    private String textSize = "";
    private String textSizeUnit = "";
    private String backgroundColor = "";
    /**
     * Drawable chosen by applyStyle for the current type; 0 means no drawable, which sends
     * applyViewStyle down the solid-colour branch.
     */
    private int backgroundResource = 0;
    /**
     * Initial pattern, replaced in loadStyles by AppUtils.getDateFormatPattern() before any row is
     * bound.
     */
    private String dateFormat = "MMMM dd, yyyy HH:mm aa";

    public MessageAdapter(Context context, List<LiveChatMessage> messages) {
        this.messages = messages;
        this.context = context;
        preferences = new SettingsStore(this.context);
        loadStyles();
    }

    private void loadStyles() {
        // The stored init response is the JSON that loadMessagingSettings parses into CareSession
        // before the style records are taken from it.
        SoldaNixMessagingSettings strings = loadMessagingSettings(preferences.getString("init_device"));
        userStyle = strings.getUser();
        agentStyle = strings.getAgent();
        logStyle = strings.getSystem();
        greetingStyle = strings.getGreeting();
        timestampStyle = strings.getTimestamp();
        faqStyle = strings.getFaq();
        dateFormat = AppUtils.getDateFormatPattern();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    /**
     * View type is the message type. 0 uses the customer layout, 1 the supporter layout, and 2, 3
     * and any other value use the log layout. Type 3 still gets greetingStyle in applyStyle.
     */
    public MessageViewHolder inflateItemView(ViewGroup parent, int viewType) {
        int resId;

        switch (viewType){
            case 0:
                resId = R.layout.uc_item_customer_message;
                break;
            case 1:
                resId = R.layout.uc_item_supporter_message;
                break;
            case 2:
                resId = R.layout.uc_item_log;
                break;
            default:
                resId = R.layout.uc_item_log;
                break;
        }
        View view = LayoutInflater.from(context)
                .inflate(resId, parent, false);
        return new MessageViewHolder(view);
    }

    public void bindMessage(MessageViewHolder holder, int position) {
        // Text is bound before applyStyle, because type 1 picks the FAQ style by checking the text
        // already shown in messageView for FAQ ids.
        LiveChatMessage chatMessage = messages.get(position);
        holder.bindMessageText(chatMessage.getMessage());
        holder.bindBonusImage(chatMessage.getImageUrl());
        applyStyle(messages.get(position).getType(), holder.messageContainer, holder.timestampContainer, holder.messageView);
        // Bound last because it loads the timestamp style into the shared fields, overwriting the
        // message style just applied.
        holder.bindTimestamp(chatMessage.getTimestamp(), chatMessage.isTimestampFormatted());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message type is also the viewType passed to onCreateViewHolder, so a recycled holder
        // always has the layout for its type.
        return messages.get(position).getType();
    }

    /**
     * Rewrites each faq scheme prefix to "FAQ-" and puts a ClickableSpan over each valid id. For
     * "Read FAQ-12 now", extractFaqIds yields "FAQ-12", findLinkRange from 0 returns (5, 11), the
     * span covers those chars, and the next search starts at 12.
     */
    private SpannableString linkifyFaq(String textMessage) {
        // convert system faq message to faq id
        textMessage = textMessage.replace("soldanix://faq/", "FAQ-");
        SpannableString spanTxt = new SpannableString(textMessage);
        List<String> faqs = extractFaqIds(textMessage);
        Pair<Integer, Integer> lastSpannableIndices;
        int startIndex = 0;
        // populate textview with custom span for each faq link
        for (String faqId : faqs) {
            lastSpannableIndices = findLinkRange(startIndex, spanTxt, textMessage, faqId);

            // Once one id cannot be found after startIndex, the ids that follow it are not linked
            // either.
            if (lastSpannableIndices == null) {
                break;
            }
            spanTxt.setSpan(createFaqSpan(faqId), lastSpannableIndices.first, lastSpannableIndices.second, 0);
            // Searching past the previous match lets an id that appears twice link its first and
            // then its second occurrence in order.
            startIndex = lastSpannableIndices.second + 1;
        }
        return spanTxt;
    }

    /**
     * Returns the half-open range [start, end) of the first occurrence of faqId at or after
     * startIndex, or null when the text is empty, the start is past the end or the id is not
     * found.
     */
    private Pair<Integer, Integer> findLinkRange(int startIndex, SpannableString spanTxt, String textMessage, String faqId) {
        if (TextUtils.isEmpty(spanTxt) || startIndex >= spanTxt.length()) {
            return null;
        }
        int linkStart = textMessage.indexOf(faqId, startIndex);
        int linkEnd = linkStart + faqId.length();

        if (linkStart == -1 || linkEnd > spanTxt.length()) {
            return null;
        }
        return new Pair<>(linkStart, linkEnd);
    }

    @NonNull
    private ClickableSpan createFaqSpan(final String faqId) {
        return new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Intent faqIntent = new Intent(context, FaqDetailsActivity.class);
                    faqIntent.putExtra("faq_url", buildFaqUrl(faqId));
                    context.startActivity(faqIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Drops the "FAQ-" marker and picks the production or staging base from ApiConfig.secure, so
     * "FAQ-12" becomes base + "12/faq".
     */
    private String buildFaqUrl(String faqId) {
        faqId = faqId.replace("FAQ-", "");
        String baseUrl = ApiConfig.secure ? ProductionUrls.getApiUrl("soldanix" + "/") :
                StagingUrls.getApiUrl("soldanix" + "/");

        return baseUrl + faqId + "/faq";
    }

    /**
     * Commas, tabs and line breaks become single spaces before splitting on a space. A token is
     * kept whole only if the text after its first "FAQ-" is all digits, so "FAQ-12." is skipped
     * because of the full stop.
     */
    private List<String> extractFaqIds(String input) {
        List<String> matches = new ArrayList<>();
        input = input.replaceAll("[,\\t\\n\\r]+", " ").trim();

        String[] parts = input.split(" ");
        for (String part : parts) {
            if (part.contains("FAQ-")) {
                String faqId = part.substring(part.indexOf("FAQ-") + "FAQ-".length());

                if (!TextUtils.isDigitsOnly(faqId)) {
                    continue;
                }
                matches.add(part);
            }
        }
        return matches;
    }

    /**
     * Types 0 to 3 each load a style record and a drawable. Any other type loads nothing, so the
     * fields still hold whatever was loaded last.
     */
    private void applyStyle(int messageType, LinearLayout messageContainer, LinearLayout timestampContainer, TextView messageView) {
        switch (messageType) {
            case 0:
                loadStyle(userStyle); //server message bundles
                backgroundResource = R.drawable.uc_servermessage;
                break;
            case 1:
                // The check relies on bindMessageText having run, so linked FAQ text already shows
                // the FAQ- form.
                if (messageView.getText().toString().contains("FAQ-")) {
                    loadStyle(faqStyle);
                } else {
                    loadStyle(agentStyle); //chat message bundles
                }
                backgroundResource = R.drawable.uc_mymessage;
                break;
            case 2:
                loadStyle(logStyle); //system message bundles
                backgroundResource = 0;
                break;
            case 3:
                loadStyle(greetingStyle);
                backgroundResource = 0;
                break;
        }
        applyViewStyle(messageContainer, timestampContainer, messageView);
    }

    /**
     * With a background colour and a drawable, the drawable is tinted via SRC_IN and set on
     * timestampContainer. With a colour and no drawable, messageContainer gets a solid colour.
     * With no colour, the colour filter on messageView's background is cleared, so a recycled row
     * loses an earlier tint.
     */
    private void applyViewStyle(LinearLayout messageContainer, LinearLayout timestampContainer, TextView messageView) {
        try {
            if (!TextUtils.isEmpty(backgroundColor)) {
                if (backgroundResource != 0) {
                    Drawable background = context.getResources().getDrawable(backgroundResource);
                    if (background != null) {
                        // Color.parseColor throws IllegalArgumentException on an unparsable value,
                        // which lands in the catch below.
                        background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.SRC_IN));
                        timestampContainer.setBackgroundDrawable(background);
                    }
                } else if (messageContainer != null) {
                    messageContainer.setBackgroundColor(AppUtils.parseColorOrDefault(backgroundColor, Color.WHITE));
                }
            } else {//clear filter form previous color apply
                Drawable background = messageView.getBackground();
                if (background != null) {
                    background.clearColorFilter();
                    messageView.setBackgroundDrawable(background);
                }
            }
            // Link colour is reset here from the message style, replacing the colour
            // bindLinkedMessage took from the fields as the previous bind left them.
            if (messageView.getText().toString().contains("FAQ-")) {
                messageView.setLinkTextColor(AppUtils.parseColorOrDefault(textColor, Color.BLACK));
            }
            messageView.setTextColor(AppUtils.parseColorOrDefault(textColor, Color.BLACK));
            messageView.setTypeface(AppUtils.parseTypeface(fontFamily), AppUtils.parseFontStyle(fontStyle));
            messageView.setTextSize(AppUtils.parseTextSizeUnit(textSizeUnit), AppUtils.parseTextSize(textSize));

        } catch (Exception ex) {
            ex.printStackTrace();
            messageView.setBackgroundResource(backgroundResource);
        }
    }

    /**
     * Overwrites all six shared style fields at once, so nothing from the previously loaded record
     * carries over.
     */
    private void loadStyle(BaseEntity record) {
        textColor = record.getFontColor();
        fontStyle = record.getFontStyle();
        fontFamily = record.getFontFamily();
        backgroundColor = record.getBackgroundColor();
        textSize = record.getFontSize();
        textSizeUnit = record.getFontSizeUnit();
    }

    /**
     * Parses the stored init response into the CareSession singleton. If the response is empty or
     * fails to parse, the existing instance is kept. The return chain assumes that instance and
     * its nested config are present.
     */
    private SoldaNixMessagingSettings loadMessagingSettings(String initResponse) {
        if (!TextUtils.isEmpty(initResponse)) {
            try {
                CareSession.setInstance(new Gson().fromJson(initResponse, CareSession.class));
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("TAG", "Parse exception = " + ex.getMessage());
            }
        }
        return CareSession.getInstance().getAppSettings().getAppSettings().getMessagingSettings();
    }

    /**
     * Views are looked up once per holder; layouts without a view leave it null, which the bind
     * methods check for messageView, timestampView and bonusImage.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView messageView;
        private TextView timestampView;
        private ImageView bonusImage;
        private LinearLayout messageContainer;
        private LinearLayout timestampContainer;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.uc_message);
            timestampView = (TextView) itemView.findViewById(R.id.uc_messageTimestamp);
            bonusImage = (ImageView) itemView.findViewById(R.id.uc_bonusImageView);
            messageContainer = (LinearLayout) itemView.findViewById(R.id.uc_messageContainer);
            timestampContainer = (LinearLayout) itemView.findViewById(R.id.uc_timestampContainer);
        }

        /**
         * Empty or null text clears the view's text, so a recycled row drops the previous message's.
         */
        public void bindMessageText(String text) {
            if (messageView == null) {
                return;
            }
            messageView.setText(text);
            if (!TextUtils.isEmpty(text)) {
                bindLinkedMessage(text);
            }
        }

        /**
         * The flag comes from LiveChatMessage.isTimestampFormatted(); only unformatted timestamps
         * are parsed and reformatted.
         */
        public void bindTimestamp(String timestamp, boolean isLoadedFromHistory) {
            if (timestampView == null) {
                return;
            }
            // timestamps loaded from history are shown as they are
            if (!isLoadedFromHistory) {
                timestamp = formatTimestamp(timestamp);
            }
            timestampView.setText(timestamp);
            // Zero drawable and null containers limit applyViewStyle to styling the text and
            // clearing any background tint.
            loadStyle(timestampStyle);
            backgroundResource = 0;
            applyViewStyle(null, null, timestampView);
            // Set after applyViewStyle so the timestamp always gets its own background,
            // transparent when the colour is empty or unparsable.
            timestampView.setBackgroundColor(AppUtils.parseColorOrDefault(timestampStyle.getBackgroundColor(), Color.TRANSPARENT));
        }

        private String formatTimestamp(String timestamp) {
            // Uses the adapter's pattern, not this local formatter's name, to build the formatter.
            SimpleDateFormat dateFormat = AppUtils.createDateFormat(MessageAdapter.this.dateFormat);
            // Joda parses the string as ISO-8601 and throws IllegalArgumentException on other
            // formats; nothing here catches it.
            DateTime tempTimestamp = new DateTime(timestamp);
            long timestampMillis = tempTimestamp.getMillis();
            timestamp = dateFormat.format(new Date(timestampMillis));
            return timestamp;
        }

        public void bindBonusImage(String bonusImageUrl) {
            if (bonusImage != null) {
                // Hidden first so a recycled row never shows the previous message's image when
                // this one has none.
                bonusImage.setVisibility(View.GONE);
            }
            if (bonusImage == null || bonusImageUrl == null) {
                return;
            }
            bonusImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(AppUtils.toHttps(bonusImageUrl))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(bonusImage);
        }

        /**
         * LinkMovementMethod is what routes touches to the ClickableSpans; text without the faq
         * scheme is set plainly.
         */
        private void bindLinkedMessage(String textMessage) {
            if (textMessage.contains("soldanix://faq/")) {
                //link faqs inside textview
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setLinkTextColor(AppUtils.parseColorOrDefault(textColor, Color.BLACK));
                messageView.setText(linkifyFaq(textMessage), TextView.BufferType.SPANNABLE);
            } else {
                messageView.setText(textMessage);
            }
        }
    }


}
