package com.soldanix.events;

import android.content.Context;

/**
 * Public facade. Each call fetches the EventsManager singleton, and the context only matters if it
 * creates that singleton.
 */
public class EventsTracker {

    private Context context;

    public EventsTracker(Context context) {
        this.context = context;
    }

    /**
     * Stores the SKU details of a product. The next purchase event sent for the same
     * product id is sent together with these details.
     */
    public void setSkuDetails(String productId, String title, String price, String currency) {
        EventsManager eventsManager = EventsManager.getInstance(context);
        eventsManager.setSkuDetails(productId, title, price, currency);
    }

    /**
     * See setSkuDetails for how the SKU details are attached to the purchase event.
     */
    public void sendPurchaseEvent(String productId, String transactionId, long transactionTime) {
        EventsManager eventsManager = EventsManager.getInstance(context);
        eventsManager.trackPurchase(productId, transactionId, transactionTime);
    }

    /**
     * Uses the same pending purchase data and stored SKU details as sendPurchaseEvent, under the
     * purchase_failed event name.
     */
    public void sendPurchaseFailedEvent(String productId, String transactionId, long transactionTime) {
        EventsManager eventsManager = EventsManager.getInstance(context);
        eventsManager.trackPurchaseFailed(productId, transactionId, transactionTime);
    }

    /**
     * Sends a custom event; the guid is sent as the event's custom data.
     */
    public void sendCustomEvent(String eventName, String guid) {
        EventsManager eventsManager = EventsManager.getInstance(context);
        eventsManager.setUserIdAndTrack(eventName, guid);
    }


}
