/*
 * Button for the VIP lounge: construction runs the shared init, shows the button only if the
 * stored "uc_show_vip_lounge" flag is set, and opens VipLoungeActivity on click when online. Each
 * status reload writes the VIP lounge flag back to that preference, styles the button from the VIP
 * lounge link when enabled, and sets visibility.
 */
package com.soldanix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.activities.VipLoungeActivity;
import com.soldanix.models.CareSession;

public class VipLoungeButton extends SoldaNixButton {
    public VipLoungeButton(Context context) {
        super(context);
        init();
    }

    public VipLoungeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VipLoungeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        super.init();
        // setupButton needs prefs, which super.init creates, so the order here matters.
        setupButton("uc_show_vip_lounge");
        handleButtonClick(VipLoungeActivity.class);
    }

    @Override
    protected void applyNewStatus() {
        applyVipLoungeStatus();
    }

    @Override
    protected void updateBadgeCount() {
    }

    private void applyVipLoungeStatus() {
        boolean hasEnabled = status.isVipLoungeEnabled();
        // The flag is saved so setupButton in a later construction sees the latest enabled state.
        prefs.saveBoolean("uc_show_vip_lounge", hasEnabled);
        if (hasEnabled) {
            updateButtonStyle(status.getAppSettings().getVipLoungeSettings().getLink());
        }
        refreshVisibility(hasEnabled);
    }

    public boolean isVipLoungeEnabled() {
        // Reads the session settings, which may differ from the status loaded in applyStatus.
        return CareSession.getInstance().getAppSettings().isVipLoungeEnabled();
    }
}
