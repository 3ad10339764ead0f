/*
 * Drives a RecyclerView of chat messages. Each message's own type is returned as the view type,
 * that number picks the holder class to create, and binding then uses the same number to pick
 * which fields are copied into the holder. The message list is kept by reference, so changes made
 * elsewhere show up only after the caller notifies the adapter. Messaging settings are read once,
 * when the first holder is created, and are then shared by every later holder.
 */
package com.soldanix.messaging;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.soldanix.CardDeckHolder;
import com.soldanix.CardDeckMessage;
import com.soldanix.ChatHost;
import com.soldanix.BonusMessageViewHolder;
import com.soldanix.ImageMessageHolder;
import com.soldanix.MessageViewHolder;
import com.soldanix.PrettyLogger;
import com.soldanix.QuickResponseHolder;
import com.soldanix.QuickResponseMessage;
import com.soldanix.TextMessageHolder;
import com.soldanix.TextMessageViewHolder;
import com.soldanix.SoldaNixUtils;
import com.soldanix.data.model.message.image.ImageMessageContent;
import com.soldanix.messaging.entities.LiveChatMessage;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

import java.lang.ref.WeakReference;
import java.util.List;

public class MessagingAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    private final List<LiveChatMessage> messages;
    /**
     * Loaded lazily in createHolder from the stored init data. It stays null until a holder is
     * created with a non-null parent.
     */
    private SoldaNixMessagingSettings settings;
    /**
     * A weak reference, so the adapter does not keep the chat host alive. get() returns null once
     * the host has been collected, and that null goes straight to the holder factory.
     */
    private final WeakReference<ChatHost> listenerRef;

    MessagingAdapter(@NonNull ChatHost liveChatActivity, List<LiveChatMessage> messages) {
        listenerRef = new WeakReference<>(liveChatActivity);
        this.messages = messages;
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        // Runs only while settings is still null and a parent exists. After the first successful
        // load the same settings object is reused, and a null parent leaves settings null for that
        // holder.
        if (settings == null && parent != null)
            this.settings = SoldaNixUtils.loadInitData(parent.getContext()).getAppSettings().getMessagingSettings();
        return MessageViewHolder.createViewHolder(listenerRef.get(), parent, viewType, settings);
    }

    /**
     * Binds only when the list is non-empty, the holder is non-null and 0 <= position < size. For
     * example, position 5 in a 5-item list fails the size check and only logs. A null message, or
     * a view type that matches no branch, leaves the holder unbound without any log.
     */
    public void bindHolder(MessageViewHolder holder, int position) {
        if (messages != null && !messages.isEmpty() && holder != null && position >= 0 && messages.size() > position) {

            LiveChatMessage liveMsg = messages.get(position);

            if (liveMsg != null) {

                // The branches compare against each holder class's layout constants, so these must
                // be the same numbers that LiveChatMessage.getType returns. Otherwise the cast in
                // the matching branch would hit a holder of the wrong class.
                if (holder.getViewType() == TextMessageViewHolder.TEXT_LAYOUT) {
                    TextMessageViewHolder textHolder = (TextMessageViewHolder) holder;
                    textHolder.setMessage(liveMsg.getMessage());

                } else if (holder.getViewType() == BonusMessageViewHolder.BONUS_LAYOUT) {
                    BonusMessageViewHolder bonusHolder = (BonusMessageViewHolder) holder;
                    bonusHolder.setMessage(liveMsg.getMessage());
                    bonusHolder.setImageUrl(liveMsg.getImageUrl());
                    bonusHolder.setMessage(liveMsg.getMessage());
                    bonusHolder.setTimestamp(liveMsg.getTimestamp(), liveMsg.isTimestampFormatted());

                } else if (holder.getViewType() == TextMessageHolder.CUSTOMER_LAYOUT || holder.getViewType() == TextMessageHolder.SUPPORTER_LAYOUT) {
                    TextMessageHolder textMessage = (TextMessageHolder) holder;
                    textMessage.setTimestamp(liveMsg.getTimestamp(), liveMsg.isTimestampFormatted());
                    textMessage.setMessageText(liveMsg.getMessage());

                } else if (holder.getViewType() == ImageMessageHolder.IMAGE_CUSTOMER_LAYOUT || holder.getViewType() == ImageMessageHolder.IMAGE_SUPPORTER_LAYOUT) {
                    ImageMessageHolder imageMessageHolder = (ImageMessageHolder) holder;
                    // The image, quick-response and card-deck branches cast the message content to
                    // a fixed class, so content of any other class throws ClassCastException here.
                    imageMessageHolder.setImage((ImageMessageContent) liveMsg.getChatMessageContent());
                    imageMessageHolder.setTimestamp(liveMsg.getTimestamp(), liveMsg.isTimestampFormatted());

                } else if (holder.getViewType() == QuickResponseHolder.LAYOUT_ID) {
                    QuickResponseHolder responseHolder = (QuickResponseHolder) holder;
                    responseHolder.bindQuickResponses((QuickResponseMessage) liveMsg.getChatMessageContent());
                    responseHolder.setTimestamp(liveMsg.getTimestamp(), liveMsg.isTimestampFormatted());
                } else if (holder.getViewType() == CardDeckHolder.CARD_DECK_LAYOUT) {
                    CardDeckHolder deckHolder = (CardDeckHolder) holder;
                    deckHolder.setDeck((CardDeckMessage) liveMsg.getChatMessageContent());
                    deckHolder.setTimestamp(liveMsg.getTimestamp(), liveMsg.isTimestampFormatted());
                }
            }
        } else {
            // Reached for an empty or null list, a null holder or an out-of-range position, not
            // for an unknown view type.
            PrettyLogger.info(" MessagingAdapter -> Some holder unrecognised. Position = " + position);
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message's type is the view type, so onCreateViewHolder receives it unchanged, and so
        // does bindHolder by way of holder.getViewType.
        return messages.get(position).getType();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
