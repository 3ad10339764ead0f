package com.soldanix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.SdkConfig;
import com.soldanix.MyTicketsListener;
import com.soldanix.SettingsStore;
import com.soldanix.TicketsInfo;
import com.soldanix.tickets.MyTicketsActivity;
import com.soldanix.tickets.TicketsFetcher;

public class MyTicketsButton extends SoldaNixButton implements MyTicketsListener {

  public static MyTicketsListener instance;
  private SettingsStore ticketPreferences;

  public MyTicketsButton(Context context) {
    super(context);
    init(context, null);
  }

  public MyTicketsButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MyTicketsButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override protected void init(Context context, AttributeSet attrs) {
    instance = this;
    ticketPreferences = new SettingsStore(context);
    super.init(context, attrs); // call parent
    super.setOnClickListener(new ButtonClickListener(getContext(), MyTicketsActivity.class));
  }

  @Override protected void applyNewStatus() {
    refreshStatus();
  }

  private void refreshStatus() {
    if (ticketPreferences.isMyTicketsFetched()) {
      updateVisibility();

    } else {
      new TicketsFetcher(getContext()).setTicketsListener(this);
    }
  }

  @Override protected void updateBadgeCount() {
    //Not Required
  }

  @Override public void onMyTicketsFetched(TicketsInfo info) {
    setVisibility(INVISIBLE);
    if (info != null && info.getTicketCount() > 0) {
      ticketPreferences.setMyTicketsFetched(true);
      updateVisibility();
    }

  }

  private void updateVisibility() {
    if (status.isMyTicketsEnabled()) {
      setVisibility(VISIBLE);
      updateButtonStyle(SdkConfig.getInstance().getAppStatus().getButtonLinks().getMyTickets().getButton());
    }
  }

  public boolean isMyTicketsEnabled(){
    return SdkConfig.getInstance().getAppStatus().isMyTicketsEnabled();
  }
}
