/*
 * Holds one card button's type, title and payload, built from a ButtonMessage by CardDeckHolder.
 * It keeps that source message so the message's selected flag can serve as the button's loading
 * state. check() validates the fields before CardDeckPresenter acts on a click. A WEB_URL payload
 * must match Android's web URL pattern and a CALL payload its phone pattern, while a POST_BACK
 * only needs a non-empty payload.
 */
package com.soldanix;

import android.support.annotation.Nullable;
import android.util.Patterns;

import com.soldanix.system.Condition;

/**
 * Хранилище данных
 */
class ButtonCard implements Condition {
    public enum ButtonType {
        WEB_URL, CALL, POST_BACK;

        /**
         * Names match case-insensitively, so "web_url" or "Web_Url" give WEB_URL. Null or any
         * other name gives null, which leaves the button without a type and makes check() fail.
         */
        static ButtonType fromName(String name) {
            if (name != null) {
                if (name.compareToIgnoreCase(ButtonType.WEB_URL.name()) == 0) {
                    return WEB_URL;
                } else if (name.compareToIgnoreCase(ButtonType.CALL.name()) == 0) {
                    return CALL;
                } else if (name.compareToIgnoreCase(ButtonType.POST_BACK.name()) == 0) {
                    return POST_BACK;
                }
            }
            return null;
        }
    }

    @Nullable
    private ButtonType type;

    @Nullable
    private String title;

    @Nullable
    private String payload;

    @Nullable
    public ButtonType getType() {
        return type;
    }

    void setType(@Nullable ButtonType type) {
        this.type = type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        // A title of 20 or more characters keeps only its first 20, so a 25-character title keeps
        // characters 0 to 19. A title of exactly 20 comes out unchanged, and null passes through.
        if (title != null && title.length() >= 20) {
            PrettyLogger.info(" ButtonCard -> title lenth more than  20");
            title = title.substring(0, 20);
        }
        this.title = title;
    }

    /**
     * The loading state lives in the message's selected flag, which CardModel.toButtonModels
     * reads back. Without a message this does nothing.
     */
    public void setLoading(boolean loading) {
        if (message != null) message.setSelected(loading);
    }

    @Nullable
    public String getPayload() {
        return payload;
    }

    void setPayload(@Nullable String payload) {
        this.payload = payload;
    }

    @Override
    public boolean check() {
        // Every field must be present, and both strings non-empty, before the type-specific
        // payload test runs.
        boolean condition = type != null && title != null && !title.isEmpty() && payload != null && !payload.isEmpty();
        if (condition) {
            // Comparing ordinals gives the same result as comparing the constants. POST_BACK takes
            // neither branch, so it keeps the true result from the presence checks.
            if (type.ordinal() == ButtonType.WEB_URL.ordinal()) {
                condition = Patterns.WEB_URL.matcher(payload).matches();
            } else if (type.ordinal() == ButtonType.CALL.ordinal()) {
                condition = Patterns.PHONE.matcher(payload).matches();
            }
        }
        return condition;
    }

    @Nullable
    public ButtonMessage getMessage() {
        return message;
    }

    public void setMessage(@Nullable ButtonMessage message) {
        this.message = message;
    }

    /**
     * Source message of this button. When it is null, setLoading does nothing and
     * CardModel.toButtonModels leaves this button out.
     */
    @Nullable
    private ButtonMessage message;

    @Override
    public String toString() {
        return "ButtonCard{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }

}
