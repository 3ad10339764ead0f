package com.soldanix.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldanix.AppUtils;
import com.soldanix.BusEvents;
import com.soldanix.SoldaNix;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public void onReceive(final Context context, final Intent intent) {
        boolean isNetworkConnected = AppUtils.isNetworkConnected(context);
        // The state goes on the SDK's bus (the chat drops or restores its socket); stored postponed
        // events are resent only when a connection exists.
        SoldaNix.getInstance().getBus().publish(BusEvents.CONNECTION_STATE, isNetworkConnected);
        if (isNetworkConnected) {
            EventsManager eventsManager = EventsManager.getInstance(context);
            eventsManager.sendPostponedEvents();
        }
    }
}
