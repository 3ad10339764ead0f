/*
 * Plain data holder for one card page: title, subtitle, image URL, click URL and its ButtonCards.
 * CardDeckHolder.buildCards fills it and CardDeckPresenter reads it. check() requires only a
 * non-empty title, and the presenter uses it both to bind the card and to accept button clicks.
 * toButtonModels turns the buttons into the view's CardButton list.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.soldanix.system.Condition;

import java.util.ArrayList;
import java.util.List;

/**
 * Хранилище данных
 */
class CardModel implements Condition {
    @Nullable
    private String title;
    @Nullable
    private String subtitle;
    @Nullable
    private String imageUrl;
    @Nullable
    private String clickUrl;
    /**
     * The list given by buildCards. The presenter indexes it by button position.
     */
    @Nullable
    private List<ButtonCard> buttons;

    @Nullable
    String getTitle() {
        return title;
    }

    void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    String getSubtitle() {
        return subtitle;
    }

    void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    @Nullable
    String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(@Nullable String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    String getClickUrl() {
        return clickUrl;
    }

    void setClickUrl(@Nullable String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Nullable
    List<ButtonCard> getButtons() {
        return buttons;
    }

    void setButtons(@Nullable List<ButtonCard> buttons) {
        this.buttons = buttons;
    }

    @Override
    public boolean check() {
        // For example, a card with an image but no title fails, and the presenter does not render
        // it.
        return (title != null && !title.isEmpty());
    }

    /**
     * Returns null when there are no buttons, and setButtons then hides the row. Buttons without a
     * message are left out.
     */
    @Nullable
    List<CardMessageView.CardButton> toButtonModels() {
        // With three buttons where the middle one has no message, the result has two entries. When
        // every button is skipped, the list is empty but not null, and setButtons hides the row.
        if (buttons != null && !buttons.isEmpty()) {
            List<CardMessageView.CardButton> buttonModels = new ArrayList<>();

            for (ButtonCard c : buttons) {
                if (c != null && c.getMessage() != null) {
                    // The message's selected flag becomes the view's selected flag, which marks
                    // the button as already used.
                    CardMessageView.CardButton cardButton = new CardMessageView.CardButton(c.getTitle(), c.getMessage().isSelected());
                    buttonModels.add(cardButton);
                }
            }
            return buttonModels;
        }
        return null;
    }

    @Override
    public String toString() {
        return "CardModel{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", buttons=" + buttons +
                '}';
    }

}
