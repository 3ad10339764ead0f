/*
 * View holder for a quick-response chat item. Construction styles the message container from the
 * agent settings. Each bindQuickResponses call turns the message into a QuickResponseData and
 * hands it to a presenter, along with a new QuickResponseView over the item's layout. The
 * presenter is kept across binds while attached. Timestamps are bound separately through
 * setTimestamp.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

import java.lang.ref.WeakReference;

public class QuickResponseHolder extends MessageViewHolder {

    public static final int LAYOUT_ID = R.layout.quickresponse_message_item;
    /**
     * Weak so a recycled holder does not keep the chat host alive.
     */
    private WeakReference<ChatHost> chatViewRef;
    private LinearLayout quickResponseLayout;
    private TextView timestampView;
    private LinearLayout timestampContainer;
    private BasePresenter quickResponsePresenter;

    public QuickResponseHolder(@NonNull ChatHost chatHost, @NonNull View itemView, @NonNull SoldaNixMessagingSettings settings) {
        super(itemView, settings);
        this.chatViewRef = new WeakReference<ChatHost>(chatHost);
        // Styling is applied once here rather than on every bind.
        bindData();
    }


    @Override
    protected void initViews() {
        super.initViews();
        quickResponseLayout = (LinearLayout) itemView.findViewById(R.id.quickresponse_message_item);
        timestampView = (TextView) itemView.findViewById(R.id.uc_messageTimestamp);
        timestampContainer = (LinearLayout) itemView.findViewById(R.id.uc_timestampContainer);
    }

    @Override
    protected void bindData() {
        applyEntityStyle(messageContainer, timestampContainer, null, settings.getAgent(), R.drawable.uc_mymessage);
    }

    public void bindQuickResponses(@NonNull final QuickResponseMessage data) {
        if (quickResponseLayout == null || data == null) {
            PrettyLogger.error(" QuickResponseHolder-> Incorrect data or didn't find quickResponseLyt. ");
        } else {
            // The presenter is replaced only when missing or detached; the old one is destroyed
            // first to release its subscription and sink reference. If the host is gone, the new
            // presenter never attaches and is replaced again on the next bind.
            if (quickResponsePresenter == null || !quickResponsePresenter.isAttached()) {
                if (quickResponsePresenter != null) {
                    quickResponsePresenter.destroy();
                }
                quickResponsePresenter = new QuickResponsePresenter(chatViewRef.get());
            }

            quickResponsePresenter.setModel(buildReplyData(data));
            // A new view wrapper is built on every bind over the same layout, so its cached click
            // stream never outlives the reply buttons it was built from.
            final QuickResponseView responseView = new QuickResponseView(quickResponseLayout, settings.getqResponseUI());
            quickResponsePresenter.attachView(responseView);
        }
    }

    private QuickResponseData buildReplyData(@NonNull QuickResponseMessage data) {
        final QuickResponseData replyData = new QuickResponseData();
        replyData.setCaption(data.getCaption());
        // setReplies also picks up a reply already flagged as selected, so the item shows the
        // choice instead of buttons.
        replyData.setReplies(data.getQuickReplies());
        replyData.setConversationMessageId(data.getConversationMessageId());

        return replyData;
    }

    public void setTimestamp(String timestampText, boolean raw) {
        // The timestamp is styled with the agent's timestamp settings.
        bindTimestamp(timestampText, raw, timestampView,
                settings.getAgent().getTimestamp());
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

}
