/*
 * Inflates the log row and styles it with the system settings in bindData, called from the
 * constructor. TEXT_LAYOUT serves both as the layout to inflate and as the view type, and
 * subclasses that reuse this row must return another view type. setMessage is called for each
 * message shown, and it takes the font color from the same system settings.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

/**
 * Chat row for system messages and the greeting, styled with the system settings. It inflates its
 * own row.
 */
public class TextMessageViewHolder extends MessageViewHolder {
    /**
     * A layout resource id that also serves as the view type, so it cannot clash with small
     * constants such as BONUS_LAYOUT.
     */
    public static final int TEXT_LAYOUT = R.layout.uc_item_log;

    private TextView messageView;
    private LinearLayout timestampContainer;

    public TextMessageViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull SoldaNixMessagingSettings settings) {
        // The row is inflated without being attached to parent, because the RecyclerView adds it
        // itself.
        super(inflater.inflate(TEXT_LAYOUT, parent, false), settings);
        // Styling is done once per holder; setMessage changes only the text when the holder is
        // reused.
        bindData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        messageView = itemView.findViewById(R.id.uc_message);
        timestampContainer = itemView.findViewById(R.id.uc_timestampContainer);
    }

    @Override
    protected void bindData() {
        // No bubble: a system background color goes straight onto the message container.
        applyEntityStyle(messageContainer, timestampContainer, messageView, settings.getSystem(), 0);
    }

    /**
     * The font color is read from the settings again on every call.
     */
    public void setMessage(String message) {
        bindText(message, messageView, settings.getSystem().getFontColor());
    }

    /**
     * Subclasses override this; otherwise their rows would be mixed with plain text rows in the
     * same recycled pool.
     */
    @Override
    public int getViewType() {
        return TEXT_LAYOUT;
    }
}
