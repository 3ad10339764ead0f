/*
 * Base for chat-list holders and the factory that builds them. createViewHolder maps an integer
 * view type to a concrete holder, inflating its layout against the parent without attaching it.
 * Each holder's constructor stores the shared messaging settings and runs initViews, which
 * subclasses may extend to find more views. Subclasses then fill their views through bindData,
 * using the shared helpers bindText, bindTimestamp and applyEntityStyle. The MessagingHelper,
 * deep-link parser and configuration are each created on first use and kept for the life of the
 * holder.
 */
package com.soldanix;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.deeplink.ClickableSpanTouchListener;
import com.soldanix.deeplink.DeepLinkLinkifier;
import com.soldanix.entities.BaseEntity;
import com.soldanix.messaging.MessagingHelper;
import com.soldanix.messaging.entities.Timestamp;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.system.Configuration;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Assigned before initViews runs, so overrides of initViews can read it.
     */
    protected final SoldaNixMessagingSettings settings;
    protected LinearLayout messageContainer;
    private MessagingHelper helper;
    private DeepLinkLinkifier deepLinkParser;
    private Configuration configuration;

    public MessageViewHolder(@NonNull View itemView, @NonNull SoldaNixMessagingSettings settings) {
        super(itemView);
        this.settings = settings;
        // Called from the super constructor, so an override runs before the subclass's own field
        // initializers and constructor body; it must not depend on them.
        initViews();
    }

    protected static LayoutInflater inflaterFor(@NonNull Context context) {
        return LayoutInflater.from(context);
    }

    protected void initViews() {
        // Returns null if the inflated layout has no view with this id.
        messageContainer = (LinearLayout) itemView.findViewById(R.id.uc_messageContainer);
    }

    protected abstract void bindData();

    public abstract int getViewType();

    /**
     * Any exception thrown while styling is logged, and if a text view was given it falls back to
     * the defaultBg resource.
     */
    protected void applyEntityStyle(LinearLayout backgroundContainer, @Nullable LinearLayout layoutContainer,
                                    @Nullable TextView textView, @Nullable BaseEntity entity, int defaultBg) {
        try {
            // A custom background is used only when the entity has a non-empty color and a layout
            // container was passed; otherwise the text view's current background is set again
            // unchanged.
            if (!TextUtils.isEmpty(entity.getBackgroundColor()) && layoutContainer != null) {
                getHelper().applyLayoutBackground(backgroundContainer, layoutContainer, defaultBg,
                        entity.getBackgroundColor());
            } else {
                MessagingHelper.setBackground(textView, textView.getBackground());
            }

            if (textView != null) {
                MessagingHelper.styleText(textView, entity.getFontColor(), entity.getFontStyle(),
                        entity.getFontFamily(), entity.getFontSize(),
                        entity.getFontSizeUnit());
            }

        } catch (Exception e) {
            PrettyLogger.error(getClass().getCanonicalName() + " -> Error:" + e.toString());
            if (textView != null) {
                textView.setBackgroundResource(defaultBg);
            }
        }
    }

    /**
     * Created on first call from the item view's context and reused for every later bind of this
     * holder.
     */
    public MessagingHelper getHelper() {
        if (helper == null) {
            helper = new MessagingHelper(itemView.getContext());
        }
        return helper;
    }

    /**
     * Returns null when the parent is null or the view type is negative; any non-negative type
     * that matches no case gets the same TextMessageViewHolder as type 2. Types 0/1 and 5/6 share
     * a holder class and differ only in the layout passed.
     */
    @Nullable
    public static MessageViewHolder createViewHolder(@NonNull ChatHost chatHost, ViewGroup view, int viewType,
                                                     SoldaNixMessagingSettings settings) {
        MessageViewHolder holder = null;

        if (view != null && viewType >= 0) {
            final LayoutInflater inflater = MessageViewHolder.inflaterFor(view.getContext());

            switch (viewType) {
                case 0:
                    // attachToRoot is false, so the parent supplies only layout params and
                    // RecyclerView adds the view itself.
                    holder = new TextMessageHolder(inflater.inflate(TextMessageHolder.CUSTOMER_LAYOUT,
                            view, false), TextMessageHolder.CUSTOMER_LAYOUT, settings);
                    break;

                case 1:
                    holder = new TextMessageHolder(inflater.inflate(TextMessageHolder.SUPPORTER_LAYOUT,
                            view, false), TextMessageHolder.SUPPORTER_LAYOUT, settings);
                    break;

                case 2:
                    holder = new TextMessageViewHolder(inflater, view, settings);
                    break;

                // A case label must be a compile-time constant, and its value must differ from
                // every other label in this switch.
                case BonusMessageViewHolder.BONUS_LAYOUT:
                    holder = new BonusMessageViewHolder(inflater, view, settings);
                    break;

                case 5:
                    holder = new ImageMessageHolder(chatHost, inflater.inflate(ImageMessageHolder.IMAGE_CUSTOMER_LAYOUT,
                            view, false), ImageMessageHolder.IMAGE_CUSTOMER_LAYOUT, settings);
                    break;

                case 6:
                    holder = new ImageMessageHolder(chatHost, inflater.inflate(ImageMessageHolder.IMAGE_SUPPORTER_LAYOUT,
                            view, false), ImageMessageHolder.IMAGE_SUPPORTER_LAYOUT, settings);
                    break;

                case 7:
                    holder = new QuickResponseHolder(chatHost, inflater.inflate(QuickResponseHolder.LAYOUT_ID, view, false),
                            settings);
                    break;
                case 8:
                    holder = new CardDeckHolder(chatHost, inflater.inflate(CardDeckHolder.CARD_DECK_LAYOUT, view, false), settings);
                    break;

                default:
                    holder = new TextMessageViewHolder(inflater, view, settings);
                    break;
            }
        }

        return holder;
    }

    /**
     * When raw is true the string is shown as given; otherwise it is reformatted with the app-wide
     * date format.
     */
    protected void bindTimestamp(String dateString, boolean raw, TextView dateText, Timestamp timestamp) {
        if (dateText != null) {
            String date = raw ? dateString : MessagingHelper.formatDate(dateString, SoldaNixUtils.getDateFormat());
            // No containers are passed, so only the text-view path of applyEntityStyle runs.
            applyEntityStyle(null, null, dateText, timestamp, 0);

            // Runs after the style step, so this color wins; with no timestamp, null is passed
            // along with Color.TRANSPARENT as the fallback.
            dateText.setBackgroundColor(SoldaNixUtils.parseColorOr(timestamp != null ? timestamp.getBackgroundColor() : null, Color.TRANSPARENT));
            dateText.setText(date);
        }
    }

    /**
     * A null text leaves the view's earlier text in place, which matters when a recycled holder is
     * bound again.
     */
    protected void bindText(@Nullable String text, @NonNull TextView textView, @Nullable String color) {
        if (textView != null && text != null) {
            // Text that contains "://" is linkified with the configured deep-link title, and the
            // touch listener lets the clickable spans receive taps.
            if (text.contains("://")) {
                textView.setLinkTextColor(SoldaNixUtils.parseColorOr(color, Color.BLUE));
                textView.setText(getDeepLinkParser().linkify(text, itemView.getContext(), getConfiguration().getDeepLinkTitle()));
                textView.setOnTouchListener(new ClickableSpanTouchListener());
            } else {
                textView.setText(text);
            }
        }
    }

    /**
     * Fetched from the SoldaNix singleton once per holder, then cached.
     */
    private Configuration getConfiguration() {
        if (configuration == null) {
            configuration = SoldaNix.getInstance().getConfiguration();
        }

        return configuration;
    }

    /**
     * Created on first use and shared by every bindText call on this holder.
     */
    private DeepLinkLinkifier getDeepLinkParser() {
        if (deepLinkParser == null) {
            deepLinkParser = new DeepLinkLinkifier();
        }

        return deepLinkParser;
    }
}
