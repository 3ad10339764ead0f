/*
 * Drives a quick-response message: it shows the question and then either the chosen reply or a row
 * of reply buttons. A button click sends a text message with the reply's title and payload through
 * the hosting activity, which must be a MessageContentSink. The reply is then marked selected and
 * the view switches to selected mode. The sink is held weakly; isAttached requires it to be alive,
 * and destroy unsubscribes and drops it.
 */
package com.soldanix;

import android.support.annotation.NonNull;

import com.soldanix.data.model.message.TextMessageContent;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

class QuickResponsePresenter extends BasePresenter<QuickResponseData, QuickResponseView> {

    private Subscription subscription;
    private WeakReference<MessageContentSink> chatMessageSenderRef;

    public QuickResponsePresenter(@NonNull ChatHost chatView) {
        // If the activity is not a MessageContentSink the cast fails and the reference stays null,
        // so isAttached is always false and nothing binds.
        if (chatView != null && chatView.getActivity() != null) {
            try {
                chatMessageSenderRef = new WeakReference<MessageContentSink>((MessageContentSink) chatView.getActivity());
            } catch (ClassCastException ccEx) {
                PrettyLogger.error("QuickResponsePresenter -> Error: " + ccEx.toString());
            }
        }
    }

    @Override
    protected void bindView() {
        super.bindView();

        if (isAttached() && model.check() && view.check()) {
            view.setQuestion(model.getCaption());
            // A reply already chosen is shown as plain text with no click handling; otherwise
            // buttons are shown and clicks are listened for.
            if (model.hasSelectedReply()) {
                view.setSelectedText(model.getSelectedReply().getTitle());
            } else {
                view.showReplies(model.getReplies());
                // Must follow showReplies, since the click stream is built from the buttons it
                // adds.
                subscribeToSelections();
            }
        }
    }

    private void subscribeToSelections() {
        final Observable<Integer> observable = view.getClickObservable();
        if (observable != null) {
            // Any previous subscription is dropped first, so a rebind does not send each click
            // twice.
            unsubscribe();
            subscription = observable
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            PrettyLogger.error(" QuickResponsePresenter -> Error: " + e.toString());
                        }

                        @Override
                        public void onNext(Integer pos) {
                            // Null tags, a detached presenter, a sink that is not ready and
                            // out-of-range positions are ignored. With three replies, a position
                            // of 3 is dropped because the size must exceed it.
                            if (pos != null && isAttached()
                                    && chatMessageSenderRef.get().isReady()
                                    && model.getReplies().size() > pos) {
                                // The message is sent before the reply is marked, and marking it
                                // sets the flag on the shared ReplyEntity. If the same entities
                                // are bound again, setReplies then finds the selection.
                                chatMessageSenderRef.get().handleContent(buildTextMessage(pos));
                                selectReply(pos);
                            }
                        }
                    });
        }
    }

    private void selectReply(Integer pos) {
        final ReplyEntity replyEntity = model.getReplies().get(pos);
        if (replyEntity == null) {
            PrettyLogger.error(" QuickResponsePresenter -> Error: replyEntity is empty.");
        } else {
            replyEntity.setSelected(true);
            // Switching the view to selected mode also removes the buttons, so no further clicks
            // arrive.
            view.setSelectedText(replyEntity.getTitle());
        }
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean isAttached() {
        return super.isAttached() && chatMessageSenderRef != null && chatMessageSenderRef.get() != null;
    }

    @Override
    public void destroy() {
        super.destroy();
        unsubscribe();
        if (chatMessageSenderRef != null) {
            chatMessageSenderRef.clear();
        }
        chatMessageSenderRef = null;
    }

    private TextMessageContent buildTextMessage(Integer pos) {
        // The reply's title becomes the message text, and its payload travels in a PayloadReply.
        final ReplyEntity selectedReply = model.getReplies().get(pos);
        final TextMessageContent textMessage = new TextMessageContent();
        textMessage.setText(selectedReply.getTitle());

        final PayloadReply replyPayload = new PayloadReply();
        replyPayload.setPayload(selectedReply.getPayload());
        textMessage.setQuickReply(replyPayload);

        return textMessage;
    }
}
