package com.soldanix.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.AppUtils;
import com.soldanix.BackgroundImageLoader;
import com.soldanix.BaseRecord;
import com.soldanix.messaging.entities.MessagingStringsEntity;

/**
 * Base for screens styled from a BaseRecord. Each color that cannot be parsed falls back to the
 * default color passed in.
 */
public abstract class BaseSoldaNixActivity extends BaseActivity {

    protected Context context;

    /**
     * The text view is also the background target, and no background image view is passed.
     */
    protected void applyTextStyle(BaseRecord baseRecord, TextView target, int defaultBackgroundColor, int defaultTextColor) {
        applyTextAndImageStyle(baseRecord, target, null, defaultBackgroundColor, defaultTextColor);
    }

    /**
     * Unlike applyTextStyle, this leaves the background untouched and only sets font, size and
     * text color.
     */
    protected void applyTextStyleToView(TextView target, BaseRecord style, int defaultColor) {
        target.setTypeface(AppUtils.parseTypeface(style.getFontFamily()), AppUtils.parseFontStyle(style.getFontStyle()));
        target.setTextSize(AppUtils.parseTextSizeUnit(style.getTextSizeUnit()), AppUtils.parseTextSize(style.getTextSize()));
        target.setTextColor(AppUtils.parseColorOrDefault(style.getTextColor(), defaultColor));
    }

    /**
     * Font and size are set here. Background and text color go through the shared helper, with
     * target as both background and text target.
     */
    private void applyTextAndImageStyle(BaseRecord baseRecord,
                                       TextView target,
                                       ImageView background,
                                       int defaultBackgroundColor,
                                       int defaultTextColor) {
        target.setTypeface(AppUtils.parseTypeface(baseRecord.getFontFamily()), AppUtils.parseFontStyle(baseRecord.getFontStyle()));
        target.setTextSize(AppUtils.parseTextSizeUnit(baseRecord.getTextSizeUnit()), AppUtils.parseTextSize(baseRecord.getTextSize()));
        applyBackgroundTextImage(target, target, background, baseRecord, defaultBackgroundColor, defaultTextColor);
    }

    /**
     * No text target is passed, so defaultTextColor has no effect here.
     */
    protected void applyMessageBackground(View backgroundTarget,
                                          ImageView backgroundImage,
                                          MessagingStringsEntity baseRecord,
                                          int defaultBackgroundColor,
                                          int defaultTextColor) {
        applyBackgroundTextImage(backgroundTarget, null, backgroundImage, baseRecord, defaultBackgroundColor, defaultTextColor);

    }

    /**
     * No text target is passed, so defaultTextColor has no effect here.
     */
    protected void applyBackground(View backgroundTarget,
                                      ImageView backgroundImage,
                                      BaseRecord baseRecord,
                                      int defaultBackgroundColor,
                                      int defaultTextColor) {
        applyBackgroundTextImage(backgroundTarget, null, backgroundImage, baseRecord, defaultBackgroundColor, defaultTextColor);

    }

    protected void applyBackgroundAndText(View backgroundTarget,
                                          TextView textTarget,
                                          BaseRecord baseRecord,
                                          int defaultBackgroundColor,
                                          int defaultTextColor) {
        applyBackgroundTextImage(backgroundTarget, textTarget, null, baseRecord, defaultBackgroundColor, defaultTextColor);

    }

    /**
     * The image path runs only when the URL is non-empty and valid. The loader then gets the
     * record's raw background color string, not the parsed one. Otherwise the parsed color or the
     * default is applied at once. Text color is applied only when textTarget is non-null.
     */
    private void applyBackgroundTextImage(View backgroundTarget,
                                          TextView textTarget,
                                          ImageView backgroundImage,
                                          BaseRecord baseRecord,
                                          int defaultBackgroundColor,
                                          int defaultTextColor) {
        if (!TextUtils.isEmpty(baseRecord.getBackgroundImageUrl()) && URLUtil.isValidUrl(baseRecord.getBackgroundImageUrl())) {
            BackgroundImageLoader task = new BackgroundImageLoader(getApplicationContext(), backgroundTarget);
            task.setBackgroundColor(baseRecord.getBackgroundColor());
            task.setImageTarget(baseRecord.getBackgroundImageMode(), backgroundImage);
            task.execute(baseRecord.getBackgroundImageUrl());
        } else {
            backgroundTarget.setBackgroundColor(AppUtils.parseColorOrDefault(baseRecord.getBackgroundColor(), defaultBackgroundColor));
        }
        if (textTarget != null) {
            textTarget.setTextColor(AppUtils.parseColorOrDefault(baseRecord.getTextColor(), defaultTextColor));
        }
    }
}
