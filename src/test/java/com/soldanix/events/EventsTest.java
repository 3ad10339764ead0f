/*
 * Tests the SDK's event pipeline end to end against the StubBackend. Custom, purchase, session and
 * crash events are triggered through EventsTracker, activity lifecycles, AppKillerWatchDog and the
 * default uncaught exception handler, then awaited among the events the backend recorded for the
 * API key. Most tests first start a session, because events only leave once the server has named
 * the customer's app. Several tests simulate a restart with newProcess and init to check what
 * carries across processes: the session of a removed task, a caught crash, and an event postponed
 * while offline.
 */
package com.soldanix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import com.google.gson.JsonObject;
import com.soldanix.Environments;
import com.soldanix.SdkTestSupport;
import com.soldanix.SettingsStore;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.crash.crashlytics.CrashlyticsManager;
import com.soldanix.stub.StubBackend;
import com.soldanix.system.AppKillerWatchDog;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private StubBackend backend;
    private Application app;

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.init("customer-1");
    }

    /** The host's screen starts the session, in which the server names the customer's app. */
    private ActivityController<Activity> sessionKnowsTheApp() {
        // setup takes the activity through create, start and resume, so a test can later pause and
        // stop it.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SdkTestSupport.startSession(screen.get(), "customer-1");
        return screen;
    }

    private List<StubBackend.RecordedEvent> events() {
        return backend.events(SdkTestSupport.API_KEY);
    }

    private JsonObject awaitEvent(String name) {
        // Waits up to the 10-second default for the first event with that name and returns its
        // JSON body. If no such event arrives, the failure message names it.
        assertTrue("no " + name + " event", SdkTestSupport.await(() -> events().stream().anyMatch(e -> e.name().equals(name))));
        return events().stream().filter(e -> e.name().equals(name)).findFirst().get().body().getAsJsonObject();
    }

    @Test
    public void customEventArrivesWithItsDataAndLocation() {
        // Permission, provider and location are all set before the session so the event can carry
        // a location; the coordinates come out latitude first, "[52.5,13.4]".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        sessionKnowsTheApp();

        new EventsTracker(app).sendCustomEvent("level_up", "guid-1");

        JsonObject body = awaitEvent("level_up");
        assertEquals("guid-1", body.get("customData").getAsString());
        // customerAppId must match the app id stored in SoldaNixPreferences.
        assertEquals(new SoldaNixPreferences(app).getAppId(), body.get("customerAppId").getAsLong());
        assertEquals("[52.5,13.4]", body.getAsJsonObject("soldanix").getAsJsonObject("location").get("coordinates").toString());
    }

    @Test
    public void aSessionEventArrivesAfterTimeInTheBackground() {
        ActivityController<Activity> screen = sessionKnowsTheApp();
        TestScheduler time = new TestScheduler();
        // Every computation-scheduler timer now runs on this TestScheduler, so background time
        // passes only through advanceTimeBy. The reset in finally restores the real scheduler for
        // other tests.
        RxJavaHooks.setOnComputationScheduler(scheduler -> time);
        try {
            screen.pause().stop();
            // Two seconds after the stop, nothing has been sent yet.
            time.advanceTimeBy(2, TimeUnit.SECONDS);
            // The start itself sent no session event.
            assertTrue(events().isEmpty());
            // After a further 30 minutes in the background, the session is ended and its event
            // carries "finished".
            time.advanceTimeBy(30, TimeUnit.MINUTES);
            assertTrue(awaitEvent("session").has("finished"));

            // Back in the foreground, a new session starts with a full init.
            screen.start().resume();
            // Two successful initialize_device answers are expected: one from the first start and
            // one from coming back.
            assertTrue(SdkTestSupport.await(() -> backend.requests().stream().filter(r -> r.endsWith("initialize_device -> 200")).count() == 2));
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void theSessionOfARemovedTaskIsSentAtTheNextStart() {
        sessionKnowsTheApp();
        // Called directly with a null intent, while the session is still running.
        Robolectric.buildService(AppKillerWatchDog.class).create().get().onTaskRemoved(null);

        SdkTestSupport.newProcess();
        SdkTestSupport.init("customer-1");
        // In the next process, the watchdog's start sends the session event that was kept.
        Robolectric.buildService(AppKillerWatchDog.class).create().startCommand(0, 1);
        assertTrue(awaitEvent("session").has("finished"));
    }

    @Test
    public void anotherCustomersStartEndsTheRunningSessionWithItsEvent() {
        sessionKnowsTheApp();
        // customer-1's session start id, read before the switch.
        long running = new SettingsStore(app).getSessionStartId();

        SdkTestSupport.newProcess();
        SdkTestSupport.init("customer-2");
        SdkTestSupport.startSession(Robolectric.buildActivity(Activity.class).setup().get(), "customer-2");

        List<String> requests = backend.requests();
        // Index of the first session-event request, or -1 through the "none" fallback, which then
        // fails the check below.
        int sessionEvent = requests.indexOf(requests.stream().filter(r -> r.contains("/events/session")).findFirst().orElse("none"));
        // A successful initialize_device must come at or after the session event, so the old
        // session's event is sent before the new customer's init completes.
        assertTrue(requests.toString(), sessionEvent >= 0 && requests.subList(sessionEvent, requests.size()).stream()
                .anyMatch(r -> r.endsWith("initialize_device -> 200")));
        long started = new SettingsStore(app).getSessionStartId();
        // Both ids are positive and they differ, so customer-2 got a new session.
        assertTrue(running + " then " + started, running > 0 && started > 0 && started != running);
    }

    @Test
    public void purchasesCarryTheStoredSkuDetails() {
        sessionKnowsTheApp();
        EventsTracker tracker = new EventsTracker(app);
        tracker.setSkuDetails("gold", "Gold coins", "4.99 USD", "USD");
        // A transaction time of 0 ms is sent as the epoch in ISO form, and "4.99 USD" is sent as
        // the number 4.99.
        tracker.sendPurchaseEvent("gold", "tx-1", 0L);
        JsonObject bought = awaitEvent("purchased");
        assertEquals("Gold coins", bought.get("title").getAsString());
        assertEquals(4.99, bought.get("price").getAsDouble(), 0.001);
        assertEquals("USD", bought.get("price_currency").getAsString());
        assertEquals("tx-1", bought.get("transaction_id").getAsString());
        assertEquals("1970-01-01T00:00:00.000Z", bought.get("transaction_time").getAsString());

        tracker.setSkuDetails("gold", "Gold coins", "4.99 USD", "USD");
        tracker.sendPurchaseFailedEvent("gold", "tx-2", 0L);
        assertEquals("tx-2", awaitEvent("purchase_failed").get("transaction_id").getAsString());
    }

    @Test
    public void noEventLeavesBeforeTheAppIsKnown() {
        new EventsTracker(app).sendCustomEvent("too_early", "guid-1");
        // For 1.5 seconds nothing reaches the backend, because the app is still unknown.
        assertFalse(SdkTestSupport.await(() -> !events().isEmpty(), 1500));

        sessionKnowsTheApp();
        new EventsTracker(app).sendCustomEvent("in_time", "guid-1");
        awaitEvent("in_time");
        // Exactly one event arrived, so "too_early" was not sent later together with it.
        assertEquals(1, events().size());
    }

    @Test
    public void aCaughtCrashIsKeptAndSentAtTheNextStart() {
        sessionKnowsTheApp();
        // Installs a default handler that does nothing, before the SDK's handler is set up and
        // then called directly.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        SoldaNix.getInstance().withExceptionHandler();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom", new RuntimeException("root cause")));
        // The crash is not sent within 1.5 seconds in the same process; it is kept and arrives
        // only after the next init.
        assertFalse(SdkTestSupport.await(() -> events().stream().anyMatch(e -> e.name().equals("crash")), 1500));

        SdkTestSupport.newProcess();
        SdkTestSupport.init("customer-1");
        JsonObject crash = awaitEvent("crash");
        assertEquals("Soldanix", crash.get("type").getAsString());
        String trace = crash.getAsJsonObject("crashData").get("stacktrace").getAsString();
        // Both the exception's message and its cause's message must appear in the stored trace.
        assertTrue(trace, trace.contains("boom") && trace.contains("root cause"));
    }

    @Test
    public void withCrashlyticsTheCrashIdIsSentInsteadOfTheTrace() {
        // Adds io.fabric.ApiKey to the app's metadata before the session; with it set, the crash
        // is reported as "CRASH" with an id rather than as a "crash" event with a trace.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("io.fabric.ApiKey", "fabric-key");
        sessionKnowsTheApp();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        SoldaNix.getInstance().withExceptionHandler();
        // The id is generated before the crash so it can be matched against the eventId of the
        // event sent later.
        String crashId = CrashlyticsManager.generateCrashlyticsIdKey();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        SdkTestSupport.newProcess();
        SdkTestSupport.init("customer-1");
        CrashlyticsManager.crashlyticsDidDetectCrashDuringPreviousExecution();
        awaitEvent("CRASH");
        assertTrue(events().stream().anyMatch(e -> e.name().equals("CRASH") && crashId.equals(e.eventId())));
        assertTrue(events().stream().noneMatch(e -> e.name().equals("crash")));
    }

    @Test
    public void anEventThatFailedOfflineIsResentWhenTheNetworkReturns() {
        sessionKnowsTheApp();
        // Points the SDK at a loopback address the send fails to reach, so the event ends up
        // postponed in shared preferences.
        Environments.useServer("http://127.0.0.1:1/");
        new EventsTracker(app).sendCustomEvent("offline", "guid-1");
        assertTrue(SdkTestSupport.await(() -> app.getSharedPreferences("com.soldanix.eventssdk", Context.MODE_PRIVATE)
                .getString("postponed_events", "").contains("offline")));

        // newProcess points the SDK back at the backend, and the connectivity broadcast then makes
        // the postponed event go out.
        SdkTestSupport.newProcess();
        SdkTestSupport.init("customer-1");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitEvent("offline");
    }
}
