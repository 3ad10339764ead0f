/*
 * Contract an image message view offers its presenter: caption, image view, save toggle and click
 * stream.
 */
package com.soldanix;

import android.widget.ImageView;

import com.soldanix.system.Condition;

import rx.Observable;

interface ImageMessageView extends Condition {
    void setCaption(String caption);
    ImageView getImageView();

    void setSaveEnabled(boolean enable);

    Observable<Void> getClickEvents();
}
