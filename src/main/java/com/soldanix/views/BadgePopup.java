package com.soldanix.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldanix.R;

/**
 * Adds a count badge by moving the button into the badge container. Each instance owns one
 * inflated layout, so it serves a single button.
 */
public class BadgePopup {
    private final Context context;

    private FrameLayout popupBadgeLayout;
    private FrameLayout badgeContainer;
    private TextView popupText;

    public BadgePopup(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        final View view = View.inflate(context, R.layout.uc_badge_popup, null);
        popupBadgeLayout = (FrameLayout) view.findViewById(R.id.uc_popupBadgeLayout);
        badgeContainer = (FrameLayout) view.findViewById(R.id.uc_badgeContainer);
        popupText = (TextView) view.findViewById(R.id.uc_poptext);
    }

    public void updateBadge(Button button, int badgeCount) {
        // Any nonzero count is shown, including a negative one. Zero only hides the text and does
        // not move the button back.
        if (badgeCount != 0) {
            setBadgeCount(badgeCount);
            attachBadge(button);
        } else {
            popupText.setVisibility(View.GONE);
        }
    }

    private void setBadgeCount(int badgeCount) {
        String count = String.valueOf(badgeCount);
        // Counts above 99 show the uc_max_badge_value string instead. For example, 99 shows "99"
        // and 150 shows that string.
        if (badgeCount > 99) {
            count = context.getResources().getString(R.string.uc_max_badge_value);
        }
        popupText.setText(count);
    }

    private void attachBadge(Button button) {
        // Re-parenting happens only when the text was hidden, meaning the first badge or the first
        // one after a zero count.
        // The button must sit directly in a ViewGroup; one without a parent yet gets its badge
        // at a later update.
        final ViewGroup parent = (ViewGroup) button.getParent();
        if (popupText.getVisibility() != View.VISIBLE && parent != null) {
            popupText.setVisibility(View.VISIBLE);
            // Skip the move if the button already sits in the badge container. Otherwise the badge
            // layout takes the button's old position in the original parent.
            if (parent.getId() != R.id.uc_badgeContainer) {
                final int index = parent.indexOfChild(button);
                parent.removeView(button);
                badgeContainer.addView(button);
                parent.addView(popupBadgeLayout, index);
            }
        }
    }
}
