/*
 * Tests the SDK's push path. push() wraps a JSON string in a Bundle under "msg" and passes it to
 * SoldaNixGcmHandler.onMessageReceived, as a push delivery would. The tests cover obtaining the
 * token and sending it as reg_id, and text messages that raise a notification and raise
 * SessionCounter. They also cover system messages published on the bus, and in-app actions
 * dispatched to HostActions and reported back to the backend as ack or fault. Every test starts
 * from freshStart; most also init and start a session before pushing, since action reports carry
 * the session's cuid.
 */
package com.soldanix.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import com.google.gson.JsonObject;
import com.soldanix.BusEvents;
import com.soldanix.SdkTestSupport;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.managers.SessionCounter;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.stub.StubBackend;
import com.soldanix.system.Configuration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rx.Observer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The host's listener service: it registers its action names and records the callbacks. */
    public static class HostActions extends SoldaNixInAppActionsListener {
        /**
         * Read straight after push() returns, so callbacks land here within that call.
         */
        final List<String> received = new ArrayList<>();

        @Override
        public void onCreate() {
            super.onCreate();
            // Registration happens in onCreate, so the service must be created before the action
            // push arrives.
            registerAppForActions(new HashSet<>(Arrays.asList("open_shop", "show_offer")));
        }

        @Override
        public void onActionCallbackReceived(String callbackName, String callbackData) {
            received.add(callbackName + " " + callbackData);
        }
    }

    private StubBackend backend;
    private Application app;

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    private void startSession() {
        // A full session from a fresh activity gives the customer a cuid and sends the device
        // fields.
        SdkTestSupport.startSession(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "customer-1");
    }

    private static void push(String json) {
        Bundle data = new Bundle();
        data.putString("msg", json);
        SoldaNixGcmHandler.init(RuntimeEnvironment.getApplication()).onMessageReceived(data);
    }

    private static String action(long id, String callbackName) {
        // Builds a one-action payload: key is "k" plus the id and message is "m" plus the id;
        // callbackData is a JSON object encoded as a string.
        return "[{\"type\":\"in-app action\",\"in-app action\":[{\"id\":" + id + ",\"key\":\"k" + id
                + "\",\"timestamp\":\"2024-05-01T10:00:00Z\",\"message\":\"m" + id + "\",\"callbackName\":\""
                + callbackName + "\",\"callbackData\":\"{\\\"sku\\\":7}\"}]}]";
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theTokenIsObtainedStoredAndSentAsRegId() {
        SdkTestSupport.init("customer-1");
        SoldaNixGcmHandler handler = SoldaNixGcmHandler.init(app);
        // No token is available before a sender id is set.
        assertFalse(handler.isPushTokenAvailable());
        handler.setGcmSenderId("1234567890");
        // The token arrives asynchronously after setGcmSenderId, so availability is polled.
        assertTrue(SdkTestSupport.await(handler::isPushTokenAvailable));
        String token = new SoldaNixPreferences(app).getValue("push_token");
        startSession();
        // The token stored under push_token reaches the backend as reg_id when the session starts.
        assertEquals(token, backend.deviceFields("customer-1").get("reg_id"));
    }

    @Test
    public void aTokenFromTheConfigurationIsSentAsRegId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SoldaNix.init(app, new Configuration.Builder().setAppId(SdkTestSupport.APP_ID)
                .setApiKey(SdkTestSupport.API_KEY).setCustomerId("customer-1").setGcmPushToken("host-token").create());
        startSession();
        assertEquals("host-token", backend.deviceFields("customer-1").get("reg_id"));
    }

    @Test
    public void aTextPushShowsANotificationWhoseTapOpensTheChat() {
        SdkTestSupport.init("customer-1");
        startSession();
        push("[{\"type\":\"message\",\"messages\":[{\"text\":\"Hello from Anna\"}]}]");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Support", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Hello from Anna", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A text message raises the unread count to one.
        assertEquals(1, SessionCounter.getInstance().getCount());

        // The notification's PendingIntent is unwrapped to the intent it would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessagingActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MessagingActivity.class, tap).setup();
        // Opening the chat clears the notification and brings the count back to zero.
        assertTrue(SdkTestSupport.await(() -> notifications().isEmpty()));
        assertEquals(0, SessionCounter.getInstance().getCount());
    }

    @Test
    public void aClosedTicketMessageIsPublishedAndNotCounted() {
        SdkTestSupport.init("customer-1");
        List<Object> published = new ArrayList<>();
        SoldaNix.getInstance().getBus().subscribe(BusEvents.SYSTEM_MESSAGE_RECEIVED, new Observer<Void>() {
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) { }
            @Override public void onNext(Void v) { published.add("ticket status"); }
        });
        // A message with systemMessage "ticket-closed" is published on SYSTEM_MESSAGE_RECEIVED and
        // still notifies, but does not add to the count.
        push("[{\"type\":\"message\",\"messages\":[{\"text\":\"Your ticket is closed\",\"systemMessage\":\"ticket-closed\"}]}]");
        assertTrue(SdkTestSupport.await(() -> !published.isEmpty()));
        assertEquals(1, notifications().size());
        assertEquals(0, SessionCounter.getInstance().getCount());
    }

    @Test
    public void anActionPushReachesTheRegisteredCallbackAndIsAcked() {
        SdkTestSupport.init("customer-1");
        startSession();
        HostActions host = Robolectric.buildService(HostActions.class).create().get();
        push(action(42, "open_shop"));

        // The callback gets the name and the raw callbackData string, delivered within push().
        assertEquals(Arrays.asList("open_shop {\"sku\":7}"), host.received);
        assertTrue(SdkTestSupport.await(() -> !backend.actionReports().isEmpty()));
        StubBackend.ActionReport report = backend.actionReports().get(0);
        assertEquals("42 ack", report.actionId() + " " + report.result());
        // The report is sent under the cuid the backend issued for customer-1.
        assertEquals(backend.cuidOf("customer-1"), report.cuid());
        JsonObject body = report.body().getAsJsonObject();
        assertEquals("k42", body.get("key").getAsString());
        assertEquals("2024-05-01T10:00:00Z", body.get("timestamp").getAsString());
        // An action push shows no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void anActionNoNameMatchesIsReportedAsOneFault() {
        SdkTestSupport.init("customer-1");
        startSession();
        Robolectric.buildService(HostActions.class).create();
        push(action(43, "unknown_action"));

        assertTrue(SdkTestSupport.await(() -> !backend.actionReports().isEmpty()));
        // A 500 ms wait for a second report that never comes shows the fault is reported only
        // once.
        assertFalse(SdkTestSupport.await(() -> backend.actionReports().size() > 1, 500));
        StubBackend.ActionReport report = backend.actionReports().get(0);
        assertEquals("43 fault", report.actionId() + " " + report.result());
        JsonObject body = report.body().getAsJsonObject();
        assertEquals("no callback registered for unknown_action", body.get("callbackName").getAsString());
        assertEquals("10501", body.get("code").getAsString());
        assertEquals("m43", body.get("message").getAsString());
    }

    @Test
    public void aPushWithNoTextIsIgnored() {
        SdkTestSupport.init("customer-1");
        startSession();
        HostActions host = Robolectric.buildService(HostActions.class).create().get();
        // A first action sets a baseline of one callback and one report before the empty message
        // is pushed.
        push(action(44, "show_offer"));
        assertTrue(SdkTestSupport.await(() -> !backend.actionReports().isEmpty()));

        // A message with only a systemMessage and no text must produce no callback, report,
        // notification or count.
        push("[{\"type\":\"message\",\"messages\":[{\"systemMessage\":\"agent-joined\"}]}]");

        assertEquals(1, host.received.size());
        assertFalse(SdkTestSupport.await(() -> backend.actionReports().size() > 1, 500));
        assertTrue(notifications().isEmpty());
        assertEquals(0, SessionCounter.getInstance().getCount());
    }

    @Test
    public void aPushThatParsesToNothingDoesNotRepeatTheLastMessage() {
        SdkTestSupport.init("customer-1");
        push("[{\"type\":\"message\",\"messages\":[{\"text\":\"Hello from Anna\"}]}]");
        assertEquals(1, notifications().size());
        // Removes the shown notification but leaves the counter at one.
        SoldaNixGcmHandler.init(app).clearMsgNotification();

        push("not a payload");
        push("[]");
        // Neither a non-JSON string nor an empty array brings back the earlier message, and the
        // count stays at one.
        assertTrue(notifications().isEmpty());
        assertEquals(1, SessionCounter.getInstance().getCount());
    }
}
