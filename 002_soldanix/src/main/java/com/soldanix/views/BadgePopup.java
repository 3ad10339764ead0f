package com.soldanix.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldanix.R;

public class BadgePopup {

  private Context context;
  private FrameLayout badgeContainer, popupLayout;
  private TextView popupText;

  public BadgePopup(Context context) {
    this.context = context;
    initViews();
  }

  private void initViews() {
    View popup = View.inflate(context, R.layout.uc_badge_popup, null);
    popupLayout = (FrameLayout) popup.findViewById(R.id.uc_popupBadgeLayout);
    badgeContainer = (FrameLayout) popup.findViewById(R.id.uc_badgeContainer);
    popupText = (TextView) popup.findViewById(R.id.uc_poptext);
  }

  public void setBadgeCount(Button soldaNixButton, int badgeCount) {
    if (badgeCount != 0) {
      setBadgeText(badgeCount);
      attachBadge(soldaNixButton);
    } else {
      popupText.setVisibility(View.GONE);
    }
  }

  private void setBadgeText(int badgeCount) {
    String  value = String.valueOf(badgeCount);
    if (badgeCount > 99) {
      value = context.getResources().getString(R.string.uc_max_badge_value);
    }
    popupText.setText(value);
  }

  private void attachBadge(Button soldaNixButton) {
    if (popupText.getVisibility() != View.VISIBLE) {
      popupText.setVisibility(View.VISIBLE);
      ViewGroup badgeParent = (ViewGroup) soldaNixButton.getParent();
      if (badgeParent.getId() != R.id.uc_badgeContainer) {
        badgeParent.removeView(soldaNixButton);
        badgeContainer.addView(soldaNixButton);
        badgeParent.addView(popupLayout);
      }
    }
  }
}
