package com.soldanix.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldanix.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public void onReceive(final Context context, final Intent intent) {
        boolean isNetworkConnected = AppUtils.isNetworkConnected(context);
        // Stored postponed events are resent only when a connection exists; broadcasts reporting
        // no connection do nothing.
        if (isNetworkConnected) {
            EventsManager eventsManager = EventsManager.getInstance(context);
            eventsManager.sendPostponedEvents();
        }
    }
}
