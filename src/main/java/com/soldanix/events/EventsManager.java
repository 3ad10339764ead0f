/*
 * Sends analytics events through one shared instance. Public methods first hand their data to the
 * shared EventRequestBuilder, then build a JSON body and pass it, with the event name as key, to
 * ClientDataSender along with an EventSendCallback. Nothing is sent when the stored encrypted app
 * id is 0, when the body is empty, or for a session whose stored start id is 0. A failed request
 * stores its body under its name among the postponed events, and sendPostponedEvents resends them.
 * A success removes the entry and resets the session start or clears the stored crash JSON as the
 * name calls for.
 */
package com.soldanix.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.ApiResponse;
import com.soldanix.ClientDataSender;
import com.soldanix.PurchaseData;
import com.soldanix.SettingsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import rx.Observable;
import rx.Subscriber;

public class EventsManager {

    private static final String TAG = EventsManager.class.getSimpleName();

    private static EventsManager instance;

    private Context context;

    private ClientDataSender requestSender;

    private EventsPreferences storage;

    /**
     * In-memory postponed events; the stored events are merged into it before each save.
     */
    private Map<String, String> postponedEvents;

    private EventRequestBuilder eventBuilder;

    /**
     * The instance keeps the context from the first getInstance call; contexts passed to later
     * calls are ignored.
     */
    private EventsManager(Context context) {
        this.context = context;
        this.requestSender = new ClientDataSender(context);
        this.storage = new EventsPreferences(context);
        this.postponedEvents = new HashMap<>();
        this.eventBuilder = new EventRequestBuilder(context);
    }

    public static EventsManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventsManager(context);
        }
        return instance;
    }

    public void setUserIdAndTrack(String eventName, String userId) {
        // The user id stays set on the builder and is sent with every later custom event too.
        eventBuilder.setUserId(userId);
        trackEvent(eventName);
    }

    public void sendCrashReport(String stackTrace) {
        eventBuilder.setCrashStack(stackTrace);
    }

    /**
     * Keeps the crash with its causes' traces, to be sent by the next trackCrash.
     */
    public void reportError(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        sendCrashReport(trace.toString());
    }

    public void trackEvent(String eventName) {
        sendEvent(eventName, 0);
    }

    /**
     * Sends an event of the given type that carries an id, e.g. a crash reporter's crash id.
     */
    public void sendEvent(String eventType, String eventId) {
        // The request is keyed "type/id", for example "crash/abc", and postponed under that key.
        // The body is built for the type alone with no session time, so for "crash" it is the
        // saved crash JSON.
        sendEvent(eventType + "/" + eventId, eventBuilder.buildEventJson(eventType, 0), null);
    }

    /**
     * The session that ended at lastActiveTime (milliseconds since the epoch).
     */
    public void trackSessionEvent(long lastActiveTime) {
        // With lastActiveTime five minutes ago, the duration is 300000 ms. The builder subtracts
        // it from the current time again, so the finished time comes out as lastActiveTime.
        trackSession(System.currentTimeMillis() - lastActiveTime);
    }

    /**
     * Sends the session event when subscribed and emits once it is answered, or at once when
     * there is none to send, so what waits for it goes on either way.
     */
    public Observable<ApiResponse> trackSessionEventObservable(final long lastActiveTime) {
        // Each subscription runs a new send, so subscribing twice sends the session twice. The
        // emitted value is null whatever the outcome, so it carries no response.
        return Observable.create(new Observable.OnSubscribe<ApiResponse>() {
            @Override
            public void call(final Subscriber<? super ApiResponse> subscriber) {
                sendEvent("session", System.currentTimeMillis() - lastActiveTime, new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    public void trackSession(long totalTime) {
        sendEvent("session", totalTime);
    }

    public void trackCrash() {
        trackEvent("crash");
    }

    private void sendEvent(final String eventName, long totalSessionTime) {
        sendEvent(eventName, totalSessionTime, null);
    }

    /**
     * done runs once the server answered, or at once when nothing is sent.
     */
    private void sendEvent(final String eventName, long totalSessionTime, Runnable done) {
        // A session with no stored start id builds no request at all, but done still runs so
        // waiting code continues.
        if (!TextUtils.isEmpty(eventName) && eventName.equalsIgnoreCase("session")
                && new SettingsStore(context).getSessionStartId() == 0) {
            if (done != null) {
                done.run();
            }
            return;
        }

        sendEvent(eventName, eventBuilder.buildEventJson(eventName, totalSessionTime), done);
    }

    private void sendEvent(String eventName, String jsonRequest, Runnable done) {
        // The conditions are checked in order, so the sender is not called when the app id is 0 or
        // the body is empty. When sendClientData returns false, done runs here; when it returns
        // true, the callback runs done. Only a failure reported to the callback postpones the
        // event.
        if (new SettingsStore(context).getEncryptedAppId() != 0 && !TextUtils.isEmpty(jsonRequest)
                && requestSender.sendClientData(eventName, jsonRequest, new EventSendCallback(eventName, jsonRequest, done))) {
            return;
        }
        if (done != null) {
            done.run();
        }
    }

    private Map<String, String> loadPostponedEvents() {
        // A missing entry reads as the empty string, and Gson returns null for empty input, so
        // callers check for null. Malformed JSON is caught and an empty map is returned.
        String postponeEventsJson = storage.readString("postponed_events");
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> events = new HashMap<>();
        try {
            events = new Gson().fromJson(postponeEventsJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Resends use the normal callback, so a failure postpones the event again and a success removes
     * it from the postponed events.
     */
    public void sendPostponedEvents() {
        Map<String, String> postponedEvents = loadPostponedEvents();
        if (postponedEvents != null) {
            for (Map.Entry<String, String> entry : postponedEvents.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries stay stored while they are resent, and only a successful reply removes
                // each one.
                requestSender.sendClientData(key, value, new EventSendCallback(key, value));
            }
        }
    }

    /**
     * Removes the event that was sent from the stored and the in-memory postponed events.
     */
    private synchronized void clearPostponedEvent(String eventName) {
        Map<String, String> stored = loadPostponedEvents();
        if (stored != null && stored.remove(eventName) != null) {
            storage.savePostponedEvents(new Gson().toJson(stored));
        }
        postponedEvents.remove(eventName);
    }

    /**
     * Keyed by name, so a newer failure replaces an older one of the same name. The events stored
     * earlier, also by an earlier run, are kept.
     */
    private synchronized void savePostponedEvent(String eventName, String jsonRequest) {
        Map<String, String> stored = loadPostponedEvents();
        if (stored != null) {
            // Stored events are merged in first, so events postponed by an earlier run are kept.
            // The new event then replaces any older one with the same name.
            postponedEvents.putAll(stored);
        }
        postponedEvents.put(eventName, jsonRequest);
        try {
            String eventsJson = new Gson().toJson(postponedEvents);
            storage.savePostponedEvents(eventsJson);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private class EventSendCallback extends AsyncHttpResponseHandler {

        private String eventName;
        private String eventJson;
        private Runnable done;

        public EventSendCallback(String eventName, String eventJson) {
            this(eventName, eventJson, null);
        }

        EventSendCallback(String eventName, String eventJson, Runnable done) {
            // Answered on the request's own thread, so events can be sent from any thread.
            super(true);
            this.eventName = eventName;
            this.eventJson = eventJson;
            this.done = done;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The reply bytes are decoded with the platform's default charset and only logged.
            String content = responseBody != null ? new String(responseBody) : "";
            Log.i(TAG, "content = " + content);
            // Both resets check the name: "session" resets the stored start id and "crash" clears
            // the stored crash JSON. Other names only lose their postponed entry.
            eventBuilder.resetSessionOnEvent(eventName);
            eventBuilder.clearCrashEvent(eventName);
            clearPostponedEvent(eventName);
            if (done != null) {
                done.run();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            String content = responseBody != null ? new String(responseBody) : "";
            // The body is stored under the event name, so sendPostponedEvents later resends this
            // exact body with its original timestamp.
            savePostponedEvent(eventName, eventJson);
            Log.e(TAG, "content = " + content);
            Log.e(TAG, "throwable = " + throwable.getMessage());
            if (done != null) {
                done.run();
            }
        }
    }

    public void trackPurchase(String productId, String transactionId, long transactionTime) {
        // The purchase goes to the builder first because buildPurchaseJson reads it while
        // trackEvent builds the body.
        eventBuilder.setPurchaseEvent(new PurchaseData(productId, transactionId, transactionTime));
        trackEvent("purchased");
    }

    public void trackPurchaseFailed(String productId, String transactionId, long transactionTime) {
        eventBuilder.setPurchaseEvent(new PurchaseData(productId, transactionId, transactionTime));
        trackEvent("purchase_failed");
    }

    public void setExtraMetrics(int categoryId, int faqId) {
        eventBuilder.setExtraMetrics(categoryId, faqId);
    }

    public void setSkuDetails(String productId, String title, String price, String priceCurrency) {
        eventBuilder.addSkuDetails(productId, title, price, priceCurrency);
    }


}
