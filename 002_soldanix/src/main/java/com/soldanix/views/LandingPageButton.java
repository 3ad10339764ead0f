package com.soldanix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.SdkConfig;
import com.soldanix.activities.LandingPageActivity;

public class LandingPageButton extends SoldaNixButton {

  public LandingPageButton(Context context) {
    super(context);
    init(context, null);
  }

  public LandingPageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public LandingPageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    super.setOnClickListener(new ButtonClickListener(getContext(), LandingPageActivity.class));
  }

  @Override
  protected void applyNewStatus() {
    updateVisibility();
  }

  private void updateVisibility() {
    if (status.isLandingPageEnabled()) {
      setVisibility(VISIBLE);
      updateButtonStyle(status.getButtonLinks().getLandingPage().getLandingButton());
    }
  }

  @Override
  protected void updateBadgeCount() {
    //Not Required
  }

  public boolean isLandingPageEnabled(){
    return SdkConfig.getInstance().getAppStatus().isLandingPageEnabled();
  }
}
