/*
 * Reuses the text row of TextMessageViewHolder and adds a timestamp view and an image view to it.
 * initViews calls the parent first, so the message views exist before the two extra views are
 * looked up. setImageUrl and setTimestamp are called for each message shown, and every call sets
 * the image's visibility, so a recycled row never keeps the previous image.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

/**
 * The row of a bonus (action) message: text and an optional image in the
 * system row.
 */
public class BonusMessageViewHolder extends TextMessageViewHolder {
    /**
     * The row layout is TEXT_LAYOUT's, so the view type is the message type shown instead.
     */
    public static final int BONUS_LAYOUT = 4;

    private TextView timestampView;
    private ImageView imageView;

    public BonusMessageViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull SoldaNixMessagingSettings settings) {
        super(inflater, parent, settings);
    }

    /**
     * The parent's views are set up first; the two extra views are then found in the same inflated
     * row.
     */
    @Override
    protected void initViews() {
        super.initViews();
        timestampView = itemView.findViewById(R.id.uc_messageTimestamp);
        imageView = itemView.findViewById(R.id.uc_bonusImageView);
    }

    /**
     * Hidden without a URL, so a reused row does not keep the previous image.
     */
    public void setImageUrl(String imageUrl) {
        // GONE rather than INVISIBLE, so a row without an image takes no space for it.
        imageView.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
        if (imageUrl != null) {
            getHelper().loadImage(imageView, imageUrl);
        }
    }

    /**
     * Uses the timestamp style from the settings; raw is passed through unchanged to
     * bindTimestamp.
     */
    public void setTimestamp(String timestampText, boolean raw) {
        bindTimestamp(timestampText, raw, timestampView, settings.getTimestamp());
    }

    @Override
    public int getViewType() {
        return BONUS_LAYOUT;
    }
}
