package com.soldanix;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.BaseEntityTime;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

public class TextMessageHolder extends MessageViewHolder {
    public static final int CUSTOMER_LAYOUT = R.layout.uc_item_customer_message;
    public static final int SUPPORTER_LAYOUT = R.layout.uc_item_supporter_message;

    private TextView messageView;
    /**
     * Stays -1 until the constructor sets it, and -1 matches neither layout constant.
     */
    private int messageType = -1;

    private TextView timestampView;

    private LinearLayout timestampContainer;
    private BaseEntityTime sender;

    public TextMessageHolder(View itemView, int viewType, SoldaNixMessagingSettings settings) {
        super(itemView, settings);

        messageType = viewType;
        bindData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        messageView = itemView.findViewById(R.id.uc_message);
        timestampView = itemView.findViewById(R.id.uc_messageTimestamp);
        timestampContainer = itemView.findViewById(R.id.uc_timestampContainer);
    }

    @Override
    protected void bindData() {
        sender = null;
        if (messageType == CUSTOMER_LAYOUT) {
            sender = settings.getUser();
        } else if (messageType == SUPPORTER_LAYOUT) {
            sender = settings.getAgent();
        }
        bindEntity(sender);
    }

    private void bindEntity(BaseEntity entity) {
        applyEntityStyle(messageContainer, timestampContainer, messageView, entity,
                (messageType == CUSTOMER_LAYOUT) ? R.drawable.uc_servermessage : R.drawable.uc_mymessage);
    }

    public void setMessageText(String message) {
        bindText(message, messageView, sender.getFontColor());
        if (message != null) {
            // The marker may appear anywhere in the text. A null message keeps the current style.
            if (message.contains("soldanix://faq/")) {
                bindEntity(settings.getFaq());
            } else {
                bindEntity(sender);
            }
        }
    }

    public void setTimestamp(String timestampText, boolean raw) {
        // Uses the sender chosen in bindData.
        bindTimestamp(timestampText, raw, timestampView, sender.getTimestamp());
    }

    @Override
    public int getViewType() {
        return messageType;
    }
}
