/*
 * Implements ImageMessageView over an inflated image message. It finds the caption, image and
 * download area in the given layout. It then sets the caption, shows or hides the download area,
 * and exposes that area's clicks as an observable. check() is true only when all three widgets
 * were found.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

/**
 * Реализация истории сообщения с картинкой.
 */

public class ImageMessageLayout implements ImageMessageView {

    private ImageView imageView;
    private TextView captionView;

    private View downloadContainer;

    @Nullable
    private Observable<Void> clicksObservable;

    public ImageMessageLayout(@NonNull View parentLayout) {
        if (parentLayout == null) {
            PrettyLogger.error("ImageMessageLayout-> Empty layout view.");
            // A null layout leaves every field null, so check() is false.
            return;
        }

        bindViews(parentLayout);
    }

    private void bindViews(@NonNull View parentLayout) {
        captionView = (TextView) parentLayout.findViewById(R.id.caption_txtv);
        imageView = (ImageView) parentLayout.findViewById(R.id.image);
        downloadContainer = parentLayout.findViewById(R.id.download_lyt);
    }

    @Override
    public void setCaption(String caption) {
        if (captionView == null) {
            PrettyLogger.info(" MessageImageLayout -> Caption didn't set, captionTxtv == null ");
            return;
        }

        captionView.setText(caption);
    }

    @Nullable
    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // GONE, not INVISIBLE, so a hidden download area takes no space.
        if (downloadContainer != null) downloadContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public Observable<Void> getClickEvents() {
        // Built on the first call and then reused.
        if (clicksObservable == null) {
            clicksObservable = RxView.clicks(downloadContainer);
        }
        return clicksObservable;
    }

    @Override
    public boolean check() {
        return downloadContainer != null && imageView != null && captionView != null;
    }

}
