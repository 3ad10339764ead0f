package com.soldanix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.SdkConfig;
import com.soldanix.faq.activities.FaqActivity;

public class FaqButton extends SoldaNixButton {

  public FaqButton(Context context) {
    super(context);
    init(context, null);
  }

  public FaqButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public FaqButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    super.setOnClickListener(new ButtonClickListener(getContext(), FaqActivity.class));
  }

  @Override protected void applyNewStatus() {
    updateVisibility();
  }

  private void updateVisibility() {
    if (status.isFaqEnabled()) {
      setVisibility(VISIBLE);
      updateButtonStyle(status.getButtonLinks().getFaq().getButton());
    }
  }

  @Override protected void updateBadgeCount() {
    //Not Required
  }

  public boolean isFaqEnabled(){
    return SdkConfig.getInstance().getAppStatus().isFaqEnabled();
  }
}
