/*
 * Shared setup for the Robolectric tests. One StubBackend is started on first use and kept for the
 * whole run. Each test resets that backend, nulls the SDK's static singletons by reflection and
 * points Environments at the backend, as a fresh process of the host would. init then starts the
 * SDK with fixed ids. startSession drives SoldaNixAppStatusManager and runs the main looper until
 * the initialization listener reports success. In every test shown, freshStart or newProcess comes
 * before init.
 */
package com.soldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.stub.StubBackend;
import com.soldanix.system.Configuration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Test support: one stub backend for the run, the SDK started against it as a host would. */
public final class SdkTestSupport {

    public static final String APP_ID = "stub-app";
    public static final String API_KEY = "stub-api-key";

    private static StubBackend backend;

    private SdkTestSupport() {
    }

    /**
     * Synchronized so that two callers can never start two backends; the first call starts it with
     * 0, and later calls return the same instance.
     */
    public static synchronized StubBackend backend() {
        if (backend == null) {
            backend = StubBackend.start(0);
        }
        return backend;
    }

    /** A fresh backend state, and a new process of the host. */
    public static StubBackend freshStart() {
        StubBackend server = backend();
        // The reset comes before newProcess, so the new singletons only ever talk to an emptied
        // backend.
        server.reset();
        newProcess();
        return server;
    }

    /** The SDK's process-wide singletons dropped, as when the host's process starts again. */
    public static void newProcess() {
        dropSingletons();
        Environments.useServer(backend().baseUrl());
    }

    public static void dropSingletons() {
        // Each pair is a class name and its static field. If a class or field is not found,
        // setStatic throws IllegalStateException.
        for (String[] singleton : new String[][]{
                {"com.soldanix.SoldaNix", "instance"},
                {"com.soldanix.events.EventsManager", "instance"},
                {"com.soldanix.managers.SoldaNixCallbackManager", "instance"},
                {"com.soldanix.models.CareSession", "instance"},
                {"com.soldanix.gcm.SoldaNixGcmHandler", "instance"},
                {"com.soldanix.managers.SessionCounter", "instance"}}) {
            setStatic(singleton[0], singleton[1], null);
        }
    }

    public static SoldaNix init(String customerId) {
        Application app = RuntimeEnvironment.getApplication();
        // The device's id, which an emulator or phone has.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return SoldaNix.init(app, new Configuration.Builder().setAppId(APP_ID).setApiKey(API_KEY)
                .setCustomerId(customerId).create());
    }

    /** The host's start of a session from its screen, waited for until init finished well. */
    public static void startSession(Activity host, String customerId) {
        List<Boolean> finished = new ArrayList<>();
        // Every report is kept, so a failed init shows up in the error below, e.g. "[false]". Only
        // a true ends the wait.
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager(host, customerId, APP_ID);
        manager.setNeedCheckPushNotifications(false);
        manager.updateAppStatus();
        if (!await(() -> finished.contains(true))) {
            throw new AssertionError("the session did not start: " + finished);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 10000);
    }

    public static boolean await(BooleanSupplier condition, long millis) {
        return StubBackend.await(() -> {
            // The main looper is idled only when the wait runs on the main thread; on any other
            // thread the condition is just polled.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return condition.getAsBoolean();
        }, millis);
    }

    static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            // The null target works because the field is static.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
