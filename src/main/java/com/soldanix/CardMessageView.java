/*
 * Wraps one inflated card_message page. It looks up the title, subtitle, host, image and button
 * row, fills them from plain values, and exposes clicks as Rx observables. Styling comes from the
 * session's messaging Card settings, read afresh through getCard each time it is needed. check()
 * reports whether all five widgets were found, and the click observables are built only when it
 * passes. Each button carries its list index as a tag, so a button click maps back to a position
 * in the list given to setButtons.
 */
package com.soldanix;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.squareup.picasso.Picasso;
import com.soldanix.messaging.entities.cards.Card;
import com.soldanix.messaging.entities.cards.Message;
import com.soldanix.models.CareSession;
import com.soldanix.system.Condition;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class CardMessageView implements Condition {
    private LinearLayout buttonsLayout;
    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView hostView;
    private ImageView imageView;
    @Nullable
    private Observable<Void> clicksObservable;

    @Nullable
    private Observable<Integer> buttonClicksObservable;
    /**
     * Buttons in the order of the last setButtons list, rebuilt on every call that has models.
     */
    private List<Button> buttons;

    CardMessageView(@NonNull View layout) {
        // A null layout leaves every widget null, so check() stays false.
        if (layout != null) bindViews(layout);
    }

    private void bindViews(@NonNull View layout) {
        titleView = (TextView) layout.findViewById(R.id.title_txtv);
        subtitleView = (TextView) layout.findViewById(R.id.sub_title_txtv);
        hostView = (TextView) layout.findViewById(R.id.host_txtv);
        imageView = layout.findViewById(R.id.image);

        buttonsLayout = layout.findViewById(R.id.buttons_lyt);
        titleLayout = layout.findViewById(R.id.title_lyt);
    }

    @Nullable
    Context getContext() {
        // Uses the title view's context, and null when the title view was not found.
        return (titleView != null) ? titleView.getContext() : null;
    }

    void setTitle(@Nullable String title) {
        if (titleView != null) {
            titleView.setText(title);
            if (title != null && !title.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    void setSubtitle(@Nullable String subtitle) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            if (subtitle != null && !subtitle.isEmpty()) {
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    void setLink(@Nullable String urlString) {
        if (hostView != null) {
            if (urlString != null && !urlString.isEmpty()) {
                // Only the host part is shown, so for an absolute URL the scheme and path are
                // dropped. Uri.getHost gives null for a string without an authority.
                Uri uri = Uri.parse(urlString);
                hostView.setText(uri.getHost());
                hostView.setVisibility(View.VISIBLE);
            } else {
                hostView.setVisibility(View.GONE);
                hostView.setText("");
            }
        }
    }

    void loadImage(@Nullable String url) {
        if (imageView != null) {
            int w;
            int h;

            // Fixes a 1.8:1 box. If dpToPx turns 270dp into 540 pixels, h is 540 / 1.8 = 300.
            w = ViewUtils.dpToPx(270, getContext());
            h = (int) (w / 1.8f);

            // Picasso shows image_placeholder while loading and no_image on failure, and resizes
            // the bitmap to w by h.
            Picasso.with(getContext()).load(url)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.no_image).resize(w, h).into(imageView);
        }
    }

    void setButtons(@NonNull List<CardButton> buttonModels) {
        // A null or empty list hides the row and leaves the buttons list as it was.
        if (buttonModels != null && !buttonModels.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (buttons == null) buttons = new ArrayList<>();
            else buttons.clear();
            // Old button views are removed, so repeated renders do not stack rows.
            buttonsLayout.removeAllViews();

            for (int i = 0; i < buttonModels.size(); i++) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.card_button, buttonsLayout, false);
                buttonsLayout.addView(view);

                Button btn = (Button) view.findViewById(R.id.card_button);
                CardButton buttonModel = buttonModels.get(i);
                if (buttonModel != null) {
                    // The model marks a used button as selected, so a selected button is
                    // drawn disabled, unclickable and in the postback-selected style.
                    boolean isSelected = buttonModel.isSelected();
                    btn.setText(buttonModel.getText());
                    btn.setEnabled(!isSelected);
                    btn.setClickable(!isSelected);
                    styleButton(btn, isSelected);
                }

                // The tag is the position in buttonModels and is set even when that model is null.
                btn.setTag(i);
                buttons.add(btn);
            }
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }
    }

    private void styleButton(@Nullable Button button, boolean isSelected) {
        if (button != null) {
            // A selected button takes the postbackSelected style, any other button the plain
            // button style.
            SoldaNixUtils.applyEntity(button, isSelected ? getCard().getPostbackSelected() : getCard().getButton());
        }
    }

    @Nullable
    Observable<Void> getClicks() {
        // Built once from the image and host views and then reused, so every later call returns
        // the same stream.
        if (clicksObservable == null && check()) {
            List<Observable<Void>> observables = new ArrayList<>();
            observables.add(RxView.clicks(imageView));
            observables.add(RxView.clicks(hostView));
            clicksObservable = Observable.merge(observables);
        }
        return clicksObservable;
    }

    @Nullable
    Observable<Integer> getButtonClicks() {
        // Rebuilt on each call from the current buttons. When there are none, the previously built
        // stream, or null, is returned.
        if (check() && buttons != null && !buttons.isEmpty()) {
            List<Observable<View>> observables = new ArrayList<>();
            for (Button b : buttons) {
                if (b != null) {
                    observables.add(ViewClicks.observeClicks(b));
                }
            }

            buttonClicksObservable = Observable.merge(observables).map(new Func1<View, Integer>() {
                @Override
                public Integer call(View viewObject) {
                    Integer tag = null;
                    if (viewObject != null && viewObject instanceof Button) {
                        try {
                            // setButtons sets an Integer tag. Any other tag is logged and gives
                            // null, which CardDeckPresenter.onButtonSelected rejects.
                            tag = (Integer) viewObject.getTag();
                        } catch (ClassCastException e) {
                            PrettyLogger.error("CardDeckView -> Error: " + e.toString());
                        }
                    }
                    return tag;
                }
            });
        }
        return buttonClicksObservable;
    }

    @Override
    public boolean check() {
        return buttonsLayout != null && imageView != null && titleView != null && subtitleView != null && hostView != null;
    }

    void render() {
        // When the settings do not put the title above the image, the title block is moved to just
        // after the image.
        if (!getCard().isTitleAboveImage()) placeTitleAfterImage();
        bindMessage();
    }

    private void bindMessage() {
        Message message = getCard().getMessage();

        // The background colour is applied only for a non-empty colour string. The text styles are
        // applied only for entities that are present.
        if (message.getBackgroundColor() != null && !message.getBackgroundColor().isEmpty()) {
            titleLayout.setBackgroundColor(SoldaNixUtils.parseColor(message.getBackgroundColor()));
        }
        if (message.getTitle() != null) SoldaNixUtils.applyEntity(titleView, message.getTitle());
        if (message.getSubtitle() != null) SoldaNixUtils.applyEntity(subtitleView, message.getSubtitle());
        if (message.getLink() != null) SoldaNixUtils.applyEntity(hostView, message.getLink());
    }

    private void placeTitleAfterImage() {
        if (titleLayout != null) {
            ViewGroup parent = (ViewGroup) titleLayout.getParent();
            // The title block is removed first, so the image's index is measured without it. If
            // the image then sits at index 1, the title goes to index 2.
            parent.removeView(titleLayout);
            int index = parent.indexOfChild(imageView);
            parent.addView(titleLayout, index + 1);
        }
    }

    private Card getCard() {
        // Read from the global session on every call, so changes to the settings apply at the next
        // render.
        return CareSession.getInstance().getAppSettings().getAppSettings().getMessagingSettings().getCard();
    }

    /**
     * Immutable label and used-state pair that setButtons turns into one button.
     */
    public static class CardButton {
        private String text;
        private boolean selected;

        public CardButton(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }


        public boolean isSelected() {
            return selected;
        }

    }
}
