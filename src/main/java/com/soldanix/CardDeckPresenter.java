/*
 * Binds one CardModel to a CardMessageView and turns its clicks into actions. A card click opens
 * the card's click URL. A button click dials a number, opens a URL, or sends a postback through
 * the host activity used as a MessageContentSink. Binding needs the base presenter attached, a
 * live sink, a titled model and a view that found all its widgets. Every render replaces the
 * button views and resubscribes. destroy drops both the subscriptions and the sink.
 */
package com.soldanix;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;

import com.soldanix.data.model.message.TextMessageContent;
import com.soldanix.deeplink.DeepLinkLinkifier;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class CardDeckPresenter extends BasePresenter<CardModel, CardMessageView> {

    /**
     * Replaced on each subscribeEvents. Unsubscribing it disposes every click subscription it
     * holds.
     */
    private CompositeSubscription subscriptions;
    /**
     * The weak reference does not keep the activity from being collected. A cleared reference
     * makes isAttached false.
     */
    private WeakReference<MessageContentSink> sinkRef;

    public CardDeckPresenter(@NonNull ChatHost parent) {
        if (parent != null && parent.getActivity() != null) {
            try {
                // If the sink is not a MessageContentSink, sinkRef stays null. isAttached then stays
                // false and nothing binds.
                sinkRef = new WeakReference<>((MessageContentSink) parent.getActivity());
            } catch (ClassCastException e) {
                PrettyLogger.error("CardDeckPresenter -> Error: " + e.toString());
            }
        }
    }

    @Override
    protected void bindView() {
        super.bindView();

        if (isAttached() && model.check() && view.check()) {
            view.setTitle(model.getTitle());
            view.setSubtitle(model.getSubtitle());
            view.setLink(model.getClickUrl());
            view.loadImage(model.getImageUrl());
            renderCard();
            view.render();
        }
    }

    private void renderCard() {
        // toButtonModels returns null without buttons, and setButtons then hides the row.
        view.setButtons(model.toButtonModels());
        subscribeEvents();
    }

    private void subscribeEvents() {
        // The old subscriptions belong to button views that setButtons has just replaced, so they
        // are dropped before new ones are made.
        unsubscribeAll();
        subscriptions = new CompositeSubscription();
        // getClicks caches its stream, while getButtonClicks builds a new one from the current
        // buttons on each call.
        Observable<Void> clicks = view.getClicks();
        if (clicks != null) {
            Subscription cardClicks = clicks.subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    PrettyLogger.error(" CardDeckPresenter -> Error: " + e.toString());
                }

                @Override
                public void onNext(Void aVoid) {
                    onCardClicked();
                }
            });
            subscriptions.add(cardClicks);
        }

        Observable<Integer> buttonClicks = view.getButtonClicks();
        if (buttonClicks != null) {
            Subscription btnSubs = buttonClicks.subscribe(new Observer<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    PrettyLogger.error(" CardDeckPresenter -> Error: " + e.toString());
                }

                @Override
                public void onNext(Integer index) {
                    onButtonSelected(index);
                }
            });
            subscriptions.add(btnSubs);
        }

    }

    private void onCardClicked() {
        if (isAttached()) {
            openUrl(model.getClickUrl());
        }
    }

    private void onButtonSelected(@NonNull Integer index) {
        // The index comes from the button's tag and must fall inside the button list. For example,
        // index 2 with two buttons is rejected. A null tag is rejected as well.
        if (isAttached() && index != null && model != null && model.check()
                && model.getButtons() != null && model.getButtons().size() > index) {
            ButtonCard buttonModel = model.getButtons().get(index);

            if (buttonModel != null && buttonModel.getType() != null && buttonModel.getPayload() != null && !buttonModel.getPayload().isEmpty()) {
                String payload = buttonModel.getPayload();
                // Anything that is neither CALL nor POST_BACK goes to openUrl, which checks the
                // URL pattern again.
                if (buttonModel.getType().ordinal() == ButtonCard.ButtonType.CALL.ordinal()) {
                    IntentUtils.dialPhone(payload, view.getContext());
                } else if (buttonModel.getType().ordinal() == ButtonCard.ButtonType.POST_BACK.ordinal()) {
                    onPostbackButton(buttonModel);
                } else {
                    openUrl(payload);
                }

            } else {
                PrettyLogger.info(" CardDeckPresenter -> Incorrect ButtonCard. ");
            }

        } else {
            PrettyLogger.info(" CardDeckPresenter -> Incorrect ButtonCard. ");
        }
    }

    private void onPostbackButton(@NonNull ButtonCard buttonModel) {
        // When the sink is not ready, the click is ignored and the button stays enabled.
        if (isAttached() && sinkRef.get().isReady()) {
            // The content is sent first. The source message is then marked selected and the card
            // re-rendered, so the button is drawn disabled and the new button views get
            // subscribed.
            sinkRef.get().handleContent(buildPostback(buttonModel));
            buttonModel.setLoading(true);
            if (model.check() && view.check()) {
                renderCard();
            }
        }
    }

    private TextMessageContent buildPostback(@NonNull ButtonCard button) {
        TextMessageContent message = new TextMessageContent();

        message.setText(button.getTitle());
        // The button title becomes the visible message text, and the payload travels in the
        // PayloadRequest.
        message.setPostback(new PayloadRequest(button.getPayload()));

        return message;
    }

    private void openUrl(@Nullable String webUrl) {
        // Opens only a non-empty string matching the web URL pattern, and only while attached with
        // a context. Anything else is logged.
        if (webUrl != null && !webUrl.isEmpty() && isAttached() && view.getContext() != null && Patterns.WEB_URL.matcher(webUrl).matches()) {
            Intent viewIntent = DeepLinkLinkifier.createViewIntent(view.getContext(), webUrl);
            // When createViewIntent returns null, nothing is started.
            if (viewIntent != null) view.getContext().startActivity(viewIntent);
        } else {
            PrettyLogger.info(" CardDeckPresenter-> Incorrect webUrl: " + webUrl);
        }
    }

    private void unsubscribeAll() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) subscriptions.unsubscribe();
    }

    @Override
    public boolean isAttached() {
        return super.isAttached() && sinkRef != null && sinkRef.get() != null;
    }

    @Override
    public void destroy() {
        // After destroy isAttached is false, so later clicks and postbacks are ignored.
        super.destroy();

        unsubscribeAll();
        if (sinkRef != null) sinkRef.clear();
        sinkRef = null;
    }
}
