/*
 * Recycler row for an image message sent by either the customer or the support agent. The view
 * type passed in is a layout id, and it picks which sender's settings style the bubble and
 * timestamp. setImage reuses one ImageMessagePresenter while it is still attached and otherwise
 * replaces it. It then gives the presenter the content and a fresh ImageMessageLayout over the
 * image container.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.data.model.message.image.ImageMessageContent;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.BaseEntityTime;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

import java.lang.ref.WeakReference;

/**
 * Отображение сообщения с картинкой.
 */

public class ImageMessageHolder extends MessageViewHolder {

    public static final int IMAGE_CUSTOMER_LAYOUT = R.layout.image_message_customer_item;
    public static final int IMAGE_SUPPORTER_LAYOUT = R.layout.image_message_supporter_item;

    private LinearLayout imageContainer;
    private TextView timestampView;

    private LinearLayout timestampContainer;
    private BaseEntityTime sender;
    private BasePresenter imagePresenter;

    /**
     * Stays -1 until the constructor sets it, and -1 matches neither layout constant.
     */
    private int messageType = -1;
    private final WeakReference<ChatHost> parentRef;

    public ImageMessageHolder(@NonNull ChatHost parent, @NonNull View itemView, int viewType, @NonNull SoldaNixMessagingSettings settings) {
        super(itemView, settings);
        parentRef = new WeakReference<>(parent);
        messageType = viewType;
        bindData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageContainer = (LinearLayout) itemView.findViewById(R.id.uc_message_image);
        timestampView = itemView.findViewById(R.id.uc_messageTimestamp);
        timestampContainer = itemView.findViewById(R.id.uc_timestampContainer);
    }

    @Override
    protected void bindData() {
        // A view type other than the two layouts leaves sender null, and bindEntity then gets
        // null.
        sender = null;
        if (messageType == IMAGE_CUSTOMER_LAYOUT) {
            sender = settings.getUser();
        } else if (messageType == IMAGE_SUPPORTER_LAYOUT) {
            sender = settings.getAgent();
        }
        bindEntity(sender);
    }

    private void bindEntity(BaseEntity entity) {
        applyEntityStyle(messageContainer, timestampContainer, null, entity,
                (messageType == IMAGE_CUSTOMER_LAYOUT) ? R.drawable.uc_servermessage : R.drawable.uc_mymessage);
    }

    public void setImage(@NonNull ImageMessageContent content) {
        if (imageContainer != null && content != null) {
            // A detached presenter is destroyed before its replacement is made.
            if (imagePresenter == null || !imagePresenter.isAttached()) {
                if (imagePresenter != null) imagePresenter.destroy();
                imagePresenter = new ImageMessagePresenter(parentRef.get(), false);
            }

            imagePresenter.setModel(content);

            // Each call wraps the same container in a new layout object.
            ImageMessageLayout imageLayout = new ImageMessageLayout(imageContainer);
            imagePresenter.attachView(imageLayout);
        } else {
            PrettyLogger.error(" ImageMessageHolder-> Incorrect data or didn't find imageMessageLyt. ");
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
