package com.soldanix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.SdkConfig;
import com.soldanix.activities.VipLoungeActivity;

public class VipLoungeButton extends SoldaNixButton {

  public VipLoungeButton(Context context) {
    super(context);
    init(context, null);
  }

  public VipLoungeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public VipLoungeButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs); // call parent
    super.setOnClickListener(new ButtonClickListener(getContext(), VipLoungeActivity.class));
  }

  @Override protected void applyNewStatus() {
    updateVisibility();
  }

  private void updateVisibility() {
    if (status.isVipLoungeEnabled()) {
      setVisibility(VISIBLE);
      updateButtonStyle(status.getButtonLinks().getVipLounge().getButton());
    }
  }

  @Override protected void updateBadgeCount() {
    //Not Required
  }

  public boolean isVipLoungeEnabled(){
    return SdkConfig.getInstance().getAppStatus().isVipLoungeEnabled();
  }
}
