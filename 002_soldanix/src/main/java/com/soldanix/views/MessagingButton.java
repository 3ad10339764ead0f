package com.soldanix.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.SdkConfig;
import com.soldanix.managers.ChatSessionManager;
import com.soldanix.messaging.MessagingActivity;

public class MessagingButton extends SoldaNixButton implements BadgeUpdateListener {


  public static BadgeUpdateListener instance;
  private BadgePopup badgePopup;

  public MessagingButton(Context context) {
    super(context);
    init(context, null);
  }

  public MessagingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MessagingButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    badgePopup = new BadgePopup(getContext());
    instance = this;
    super.setOnClickListener(new ButtonClickListener(getContext(), MessagingActivity.class));
  }

  @Override protected void applyNewStatus() {
    updateVisibility();
  }

  private void updateVisibility() {
    if (status.isMessagingEnabled()) {
      setVisibility(VISIBLE);
      updateButtonStyle(status.getButtonLinks().getMessaging().getButton());
    }
  }

  @Override protected void updateBadgeCount() {
    setupBadgeView(status.getUnreadCount());
  }

  public boolean isMessagingEnabled(){
    return SdkConfig.getInstance().getAppStatus().isMessagingEnabled();
  }

  @Override
  public void onBadgeViewUpdated() {
    setupBadgeView(ChatSessionManager.getInstance().getUnreadCount());
  }

  private void setupBadgeView(final int badgeCount) {
    ((Activity) getContext()).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        badgePopup.setBadgeCount(MessagingButton.this, badgeCount);
      }
    });
  }

}
