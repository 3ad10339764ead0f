/*
 * Button that opens LandingPageActivity when the page can be shown. On each new status it stores
 * the landing-page flag under "uc_show_landing_page", restyles itself from the link when enabled,
 * and sets its visibility by that flag. It shows no badge.
 */
package com.soldanix.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.soldanix.activities.LandingPageActivity;
import com.soldanix.SoldaNixUtils;
import com.soldanix.models.CareSession;

/**
 * Handles Landing page
 */
public class LandingPageButton extends SoldaNixButton {

    public LandingPageButton(Context context) {
        super(context);
        init();
    }

    public LandingPageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LandingPageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        super.init();
        setupButton("uc_show_landing_page");

        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The activity opens if any one of three holds: caching is not "uc_cache_nothing"
                // and a cached file path exists for the landing page URL; the network is
                // available; or the prefs report the page as cached. prefs.getValue must return
                // non-null here, or equalsIgnoreCase throws. Example: offline, in mode
                // "uc_cache_nothing" and not flagged as cached shows the error dialog instead.
                if ((!prefs.getValue("uc_cache_mode").equalsIgnoreCase("uc_cache_nothing")
                            && !TextUtils.isEmpty(SoldaNixUtils.getCachedFilePath(getContext(), CareSession.getInstance().getAppSettings().getLandingPageUrl()))
                    )
                        || SoldaNixUtils.isNetworkAvailable(getContext())
                        || prefs.isLandingPageCached()
                    ) {
                    getContext().startActivity(new Intent(getContext(), LandingPageActivity.class));

                } else {
                    // Reached only when no cache and no network can supply the page.
                    SoldaNixUtils.showErrorDialog(getContext());
                }
            }
        });
    }

    @Override
    protected void applyNewStatus() {
        applyLandingPageStatus();
    }

    private void applyLandingPageStatus() {
        boolean landingPageEnabled = status.isLandingPageEnabled();
        // The flag is saved before visibility changes, so the preference mirrors what the last
        // status applied.
        prefs.saveBoolean("uc_show_landing_page", landingPageEnabled);

        if (landingPageEnabled) {
            // The style is updated only when the page is enabled.
            updateButtonStyle(status.getAppSettings().getLandingPage().getLink());
        }

        refreshVisibility(landingPageEnabled);
    }

    @Override
    protected void updateBadgeCount() {
        // Do not set any notification badge count
    }

    /**
     * Reads the CareSession settings, not the status field this button applied.
     */
    public boolean isLandingPageEnabled() {
        return CareSession.getInstance().getAppSettings().isLandingPageEnabled();
    }
}
