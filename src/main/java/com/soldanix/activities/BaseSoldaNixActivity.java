/*
 * Base activity that hides the action bar and styles views from the font and color settings of a
 * BaseEntity. Each protected helper funnels into applyBackgroundStyles, and only differs in which
 * of the view, text view and image view it passes. That method either hands a valid background
 * image URL to a BackgroundImageTask or sets a parsed background color. Font color is applied only
 * when a TextView is given, and every color falls back to the caller's default when
 * SoldaNixUtils.parseColorOr cannot use the entity's value.
 */
package com.soldanix.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.BackgroundImageTask;
import com.soldanix.SoldaNixUtils;
import com.soldanix.entities.BaseEntity;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;

/**
 * Base {@link Activity} for managing SoldaNix activities.
 */
public abstract class BaseSoldaNixActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it is null before then.
     */
    protected Context appContext;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // The support action bar can be null, for example under a theme without one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Passes no image view, and the text view also serves as the background target.
     */
    protected void applyEntityStyle(BaseEntity entity, TextView textView, int defaultBackgroundColor, int defaultFontColor) {
        applyStyleWithImage(entity, textView, null, defaultBackgroundColor, defaultFontColor);
    }

    /**
     * Sets font and text color only; the background is left untouched.
     */
    protected void applyTextStyle(TextView textView, BaseEntity entity, int defaultTextColor) {
        textView.setTypeface(
                SoldaNixUtils.getTypeface(entity.getFontFamily()),
                SoldaNixUtils.getFontStyle(entity.getFontStyle()));
        textView.setTextSize(
                SoldaNixUtils.getFontSizeUnit(entity.getFontSizeUnit()),
                SoldaNixUtils.getFontSize(entity.getFontSize()));
        textView.setTextColor(
                SoldaNixUtils.parseColorOr(entity.getFontColor(), defaultTextColor));
    }

    private void applyStyleWithImage(BaseEntity entity, TextView textView, ImageView imageView, int defaultBackgroundColor, int defaultFontColor) {
        textView.setTypeface(
                SoldaNixUtils.getTypeface(entity.getFontFamily()),
                SoldaNixUtils.getFontStyle(entity.getFontStyle()));
        textView.setTextSize(
                SoldaNixUtils.getFontSizeUnit(entity.getFontSizeUnit()),
                SoldaNixUtils.getFontSize(entity.getFontSize()));
        // textView goes in twice: as the view whose background is styled and as the view whose
        // font color is set.
        applyBackgroundStyles(textView, textView, imageView, entity, defaultBackgroundColor, defaultFontColor);
    }

    /**
     * Messaging settings pass through the BaseEntity parameter, so they are a BaseEntity subtype;
     * no text color is set here.
     */
    protected void applyBackgroundSettings(View view, ImageView imageView, SoldaNixMessagingSettings entity, int defaultBackgroundColor, int defaultFontColor) {
        applyBackgroundStyles(view, null, imageView, entity, defaultBackgroundColor, defaultFontColor);
    }

    protected void applyBackgroundEntity(View view, ImageView imageView, BaseEntity entity, int defaultBackgroundColor, int defaultFontColor) {
        applyBackgroundStyles(view, null, imageView, entity, defaultBackgroundColor, defaultFontColor);
    }

    protected void applyBackgroundAndText(View view, TextView textView, BaseEntity entity, int defaultBackgroundColor, int defaultFontColor) {
        applyBackgroundStyles(view, textView, null, entity, defaultBackgroundColor, defaultFontColor);
    }

    private void applyBackgroundStyles(View view, TextView textView, ImageView imageView, BaseEntity entity, int defaultBackgroundColor, int defaultFontColor) {
        // Both checks must pass: an empty URL or one like "not a url" falls to the plain color
        // branch.
        if (!TextUtils.isEmpty(entity.getBackgroundImageUrl()) && URLUtil.isValidUrl(entity.getBackgroundImageUrl())) {
            BackgroundImageTask backgroundImageTask = new BackgroundImageTask(getApplicationContext(), view);
            // In this branch no color is set here; the entity's raw color string goes to the task
            // as its fallback.
            backgroundImageTask.setFallbackColor(entity.getBackgroundColor());
            backgroundImageTask.setImageSource(entity.getBackgroundImageRepeat(), imageView);
            backgroundImageTask.execute(entity.getBackgroundImageUrl());
        } else {
            view.setBackgroundColor(SoldaNixUtils.parseColorOr(entity.getBackgroundColor(), defaultBackgroundColor));
        }
        // applyBackgroundSettings and applyBackgroundEntity pass null here and so leave text color
        // alone.
        if (textView != null) {
            textView.setTextColor(SoldaNixUtils.parseColorOr(entity.getFontColor(), defaultFontColor));
        }
    }
}
