package com.soldanix.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.ClientDataSender;
import com.soldanix.PurchaseData;
import com.soldanix.SendCallback;
import com.soldanix.SettingsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Singleton that sends events and stores failed ones, keyed by event name, for later resend.
 */
public class EventsManager {

    private static final String TAG = EventsManager.class.getSimpleName();

    private static EventsManager instance;

    private Context context;

    private ClientDataSender requestSender;

    private EventsPreferences storage;

    private Map<String, String> postponedEvents;

    private EventRequestBuilder eventBuilder;

    private EventsManager(Context context) {
        this.context = context;
        this.requestSender = new ClientDataSender(context);
        this.storage = new EventsPreferences(context);
        this.postponedEvents = new HashMap<>();
        this.eventBuilder = new EventRequestBuilder(context);
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static EventsManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventsManager(context);
        }
        return instance;
    }

    /**
     * The user id stays set and becomes the custom data of every later custom event.
     */
    public void setUserIdAndTrack(String eventName, String userId) {
        eventBuilder.setUserId(userId);
        trackEvent(eventName);
    }

    /**
     * Nothing is sent here. The crash JSON is built and persisted, to be sent by a later
     * trackCrash.
     */
    public void sendCrashReport(String stackTrace) {
        eventBuilder.setCrashReportKey(stackTrace);
    }

    public void trackEvent(String eventName) {
        sendEvent(eventName, 0);
    }

    public void trackSession(long totalTime) {
        sendEvent("session", totalTime);
    }

    public void trackCrash() {
        trackEvent("crash");
    }

    private void sendEvent(final String eventName, long totalSessionTime) {
        // No event of any kind is sent while the app id is 0.
        if (new SettingsStore(context).getEncryptedAppId() == 0) {
            return;
        }
        // A session is sent only while a start id is recorded. A successful send resets the id to
        // 0, so each start yields at most one session event.
        if (!TextUtils.isEmpty(eventName) && eventName.equalsIgnoreCase("session")
                && new SettingsStore(context).getSessionStartId() == 0) {
            return;
        }

        final String jsonRequest = eventBuilder.buildEventJson(eventName, totalSessionTime);

        // Empty JSON is skipped, for example a crash event when no crash JSON is stored.
        if (!TextUtils.isEmpty(jsonRequest)) {
            requestSender.sendClientData(eventName, jsonRequest, new EventSendCallback(eventName, jsonRequest));
        }
    }

    /**
     * A missing key reads as "", which Gson turns into null, so callers must handle null. The
     * empty map is returned only when parsing throws.
     */
    private Map<String, String> loadPostponedEvents() {
        String postponeEventsJson = storage.readString("postponed_events");
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> myMap = new HashMap<>();
        try {
            myMap = new Gson().fromJson(postponeEventsJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myMap;
    }

    /**
     * Resends use the normal callback, so a failure postpones the event again and a success clears
     * all postponed events.
     */
    public void sendPostponedEvents() {
        Map<String, String> postponedEvents = loadPostponedEvents();
        if (postponedEvents != null) {
            for (Map.Entry<String, String> entry : postponedEvents.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                requestSender.sendClientData(key, value, new EventSendCallback(key, value));
            }
        }
    }

    /**
     * Wipes the whole events preferences file and the in-memory map after any single successful
     * send.
     */
    private void clearPostponedEvents() {
        storage.clearPostponedEvents();
        postponedEvents.clear();
    }

    /**
     * Keyed by name, so a newer failure replaces an older one of the same name. The stored JSON is
     * replaced by the in-memory map, which holds only failures recorded since this instance was
     * created.
     */
    private void savePostponedEvent(String eventName, String jsonRequest) {
        postponedEvents.put(eventName, jsonRequest);
        try {
            String myMapAsJson = new Gson().toJson(postponedEvents);
            storage.savePostponedEvents(myMapAsJson);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private class EventSendCallback extends SendCallback {

        private String eventName;
        private String eventJson;

        public EventSendCallback(String eventName, String eventJson) {
            this.eventName = eventName;
            this.eventJson = eventJson;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String content = responseBody != null ? new String(responseBody) : "";
            Log.i(TAG, "content = " + content);
            // The session start and stored crash are cleared only after the server accepts the
            // event.
            eventBuilder.resetSessionOnEvent(eventName);
            eventBuilder.clearCrashEvent(eventName);
            clearPostponedEvents();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            String content = responseBody != null ? new String(responseBody) : "";
            savePostponedEvent(eventName, eventJson);
            Log.e(TAG, "content = " + content);
            Log.e(TAG, "throwable = " + throwable.getMessage());
        }
    }

    /**
     * The purchase data is consumed by the next purchase JSON that is built.
     */
    public void trackPurchase(String productId, String transactionId, long transactionTime) {
        eventBuilder.setPurchaseEvent(new PurchaseData(productId, transactionId, transactionTime));
        trackEvent("purchased");
    }

    public void trackPurchaseFailed(String productId, String transactionId, long transactionTime) {
        eventBuilder.setPurchaseEvent(new PurchaseData(productId, transactionId, transactionTime));
        trackEvent("purchase_failed");
    }

    /**
     * The metrics are attached to the next faq_read event and then dropped.
     */
    public void setExtraMetrics(int numberOfQuestionsViewed, int numberOfAnswersRead) {
        eventBuilder.setExtraMetrics(numberOfQuestionsViewed, numberOfAnswersRead);
    }

    public void setSkuDetails(String productId, String title, String price, String priceCurrency) {
        eventBuilder.addSkuDetails(productId, title, price, priceCurrency);
    }


}
