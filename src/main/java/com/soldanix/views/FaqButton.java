/*
 * Button that opens FaqActivity when tapped. On each new status it reads the FAQ flag, stores it
 * under "uc_show_faq", restyles the button from the FAQ link when enabled, and shows or hides
 * itself by that flag. It never shows a badge count.
 */
package com.soldanix.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.soldanix.faq.activities.FaqActivity;
import com.soldanix.models.CareSession;

/**
 * Handles FAQ
 */
public class FaqButton extends SoldaNixButton {


    public FaqButton(Context context) {
        super(context);
        init();
    }

    public FaqButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaqButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        super.init();
        setupButton("uc_show_faq");

        // The view's own context starts the activity, so a click always opens the FAQ screen
        // whatever the current status.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), FaqActivity.class));
            }
        });
    }

    @Override
    protected void applyNewStatus() {
        applyFaqStatus();
    }

    private void applyFaqStatus() {
        boolean faqEnabled = status.isFaqEnabled();
        // The preference is saved before visibility changes, so the stored flag matches what the
        // last status applied.
        prefs.saveBoolean("uc_show_faq", faqEnabled);

        if (faqEnabled) {
            // The style is updated only when the FAQ is enabled. A disabled button keeps its
            // previous style.
            updateButtonStyle(status.getAppSettings().getFaq().getLink());
        }

        refreshVisibility(faqEnabled);
    }

    @Override
    protected void updateBadgeCount() {
        // Do not set any notification badge count
    }

    /**
     * Reads the CareSession settings rather than the status field, so it can differ from what this
     * button last applied.
     */
    public boolean isFaqEnabled() {
        return CareSession.getInstance().getAppSettings().isFaqEnabled();
    }
}
