/*
 * Recycler row for a card-deck message: a ViewPager of cards plus a timestamp styled from the
 * agent settings. setDeck converts the deck's DeckCards and their ButtonMessages into CardModel
 * and ButtonCard objects and hands them to a fresh CardDeckAdapter. It then reopens the page the
 * deck last recorded. The page listener writes each newly selected page back into the deck, so
 * rebinding the same deck shows the same card. The host is held through a weak reference, and when
 * it is gone setDeck logs and binds nothing.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CardDeckHolder extends MessageViewHolder {
    /**
     * The layout id also serves as this row's view type, returned by getViewType.
     */
    public static final int CARD_DECK_LAYOUT = R.layout.carddeck_message_item;

    private ViewPager pager;
    private TextView timestampView;
    private CardDeckMessage deck;
    private WeakReference<ChatHost> parentRef;
    private LinearLayout timestampContainer;

    public CardDeckHolder(@NonNull ChatHost parent, @NonNull View itemView, @NonNull SoldaNixMessagingSettings settings) {
        super(itemView, settings);
        parentRef = new WeakReference<>(parent);
        bindData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        pager = (ViewPager) itemView.findViewById(R.id.pager);
        // Adds a gap of 10 pixels between neighbouring cards.
        pager.setPageMargin(10);
        timestampView = itemView.findViewById(R.id.uc_messageTimestamp);
        timestampContainer = itemView.findViewById(R.id.uc_timestampContainer);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page in the deck currently bound, which is what setDeck reads back
                // through getSelectedIndex.
                if (deck != null) deck.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setDeck(@NonNull CardDeckMessage deck) {
        this.deck = deck;
        // The deck is stored before these checks, so the page listener still records into it even
        // when binding is skipped.
        if (deck == null || pager == null || parentRef == null || parentRef.get() == null) {
            PrettyLogger.error(" CardDeckHolder-> Incorrect data. ");
            return;
        }

        List<CardModel> models = buildCards(deck);
        // Each bind makes a new adapter and so new presenters, one per card.
        CardDeckAdapter adapter = new CardDeckAdapter(parentRef.get(), models);
        pager.setAdapter(adapter);

        // A negative stored index leaves the pager on the page setAdapter gave it.
        if (pager != null && deck.getSelectedIndex() >= 0) {
            pager.setCurrentItem(deck.getSelectedIndex());
        }
    }

    /**
     * Null cards and null button messages are skipped. A card is added to the list before its
     * fields are set, and its button list stays null when the card has no buttons.
     */
    private List<CardModel> buildCards(@NonNull CardDeckMessage content) {
        List<CardModel> models = new ArrayList<>();

        if (content.getCards() != null) {
            for (DeckCard card : content.getCards()) {
                if (card != null) {
                    CardModel model = new CardModel();
                    models.add(model);

                    if (card.getButtons() != null) {
                        List<ButtonCard> buttons = new ArrayList<>();
                        model.setButtons(buttons);
                        for (ButtonMessage message : card.getButtons()) {
                            if (message != null) {
                                ButtonCard buttonModel = new ButtonCard();
                                buttons.add(buttonModel);

                                buttonModel.setTitle(message.getTitle());
                                buttonModel.setPayload(message.getValue());
                                // The source message is kept. Its selected flag carries
                                // the button's loading state.
                                buttonModel.setMessage(message);

                                if (message.getButtonType() != null) {
                                    // Maps between the two enums by name. A name other than
                                    // WEB_URL, CALL or POST_BACK leaves the type null, so the
                                    // button then fails check().
                                    buttonModel.setType(ButtonCard.ButtonType.fromName(message.getButtonType().name()));
                                }

                            }
                        }
                    }

                    model.setTitle(card.getTitle());
                    model.setSubtitle(card.getSubtitle());
                    model.setImageUrl(card.getImageUrl());
                    model.setClickUrl(card.getClickUrl());

                }
            }
        }
        return models;
    }

    public void setTimestamp(String timestampText, boolean raw) {
        // The timestamp always uses the agent's timestamp style.
        bindTimestamp(timestampText, raw, timestampView, settings.getAgent().getTimestamp());
    }

    @Override
    protected void bindData() {
        // The bubble always gets the agent's style and the uc_mymessage background, and no text
        // view is styled.
        applyEntityStyle(messageContainer, timestampContainer, null, settings.getAgent(), R.drawable.uc_mymessage);
    }

    @Override
    public int getViewType() {
        return CARD_DECK_LAYOUT;
    }
}
