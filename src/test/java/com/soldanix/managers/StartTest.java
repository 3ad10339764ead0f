/*
 * Tests how the SDK starts a session: SoldaNix.init from a configuration or manifest meta-data,
 * SoldaNixAppStatusManager.updateAppStatus logging in and fetching device settings, and the reuse
 * of stored settings on a 412 answer. Each test begins from freshStart and init for customer-1,
 * and collects every init-finished flag and error from SoldaNixCallbackManager into lists the
 * tests wait on. Tests that start twice call SdkTestSupport.newProcess() between the starts and
 * register the listener again. The last tests swap the backend for a local HttpServer that scripts
 * the initialize_device answer.
 */
package com.soldanix.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import com.google.gson.Gson;
import com.soldanix.NotificationSettingsDialog;
import com.soldanix.Environments;
import com.soldanix.SdkTestSupport;
import com.soldanix.SettingsStore;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixHttpClient;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.cache.SoldaNixCacheSettings;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.models.CareSession;
import com.soldanix.stub.StubBackend;
import com.soldanix.system.Configuration;
import com.soldanix.system.DeviceIdMode;
import com.soldanix.system.PreferenceStorage;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.ResponseBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubBackend backend;
    private Application app;
    private FragmentActivity activity;
    /**
     * One entry per finished start: true on success, false on failure.
     */
    private final List<Boolean> finished = new ArrayList<>();
    /**
     * Both error callback variants add here, with or without a status code.
     */
    private final List<Throwable> errors = new ArrayList<>();

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.init("customer-1");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        SoldaNixCallbackManager.getInstance().setSoldaNixErrorCallback(new SoldaNixErrorCallback() {
            @Override
            public void soldanixSdkFailedWithError(int statusCode, Throwable error) {
                errors.add(error);
            }

            @Override
            public void soldanixSdkFailedWithError(Throwable error) {
                errors.add(error);
            }
        });
    }

    private SoldaNixAppStatusManager manager(String appId) {
        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager(activity, "customer-1", appId);
        // Keeps the notification check from showing its dialog in place of the log-in.
        manager.setNeedCheckPushNotifications(false);
        return manager;
    }

    private void startSession(SoldaNixAppStatusManager manager, int starts) {
        manager.updateAppStatus();
        // starts is the total number of finished entries expected, counting earlier starts in the
        // same test.
        assertTrue(SdkTestSupport.await(() -> finished.size() >= starts));
    }

    private long requests(String part) {
        // Counts log entries containing the fragment; for example, "log_in" matches every log-in
        // line whatever its status.
        return backend.requests().stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void initTakesAConfigurationOrTheManifestMetaData() {
        assertEquals(SdkTestSupport.APP_ID, SoldaNix.getInstance().getConfiguration().getAppId());

        SdkTestSupport.newProcess();
        // The app's ApplicationInfo is edited in place so that SoldaNix.init(app) finds the two
        // meta-data keys.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("UC_APP_ID", "stub-app-2");
        info.metaData.putString("UC_API_KEY", "stub-api-key-2");
        Configuration configuration = SoldaNix.init(app).getConfiguration();
        assertEquals("stub-app-2", configuration.getAppId());
        assertEquals("stub-api-key-2", configuration.getApiKey());
    }

    @Test
    public void withoutAConfigurationOrMetaDataTheStatusManagerSuppliesTheIds() {
        SdkTestSupport.newProcess();
        // Neither a configuration nor meta-data is given; the ids passed to the status manager
        // must still give a successful start.
        SoldaNix.init(app);
        // The listener is registered after init, since the start must report to it.
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        startSession(manager(SdkTestSupport.APP_ID), 1);
        assertEquals(List.of(true), finished);
    }

    @Test
    public void aClientWithoutAContextSendsItsRequestsUnsynced() {
        SoldaNixHttpClient client = new SoldaNixHttpClient();
        // Both calls swallow their results and errors; only the backend log decides the test.
        client.sendAction("cuid=x", "en", "a-1", "ack", "{}", true).subscribe(r -> { }, e -> { });
        client.getMyTickets("cuid=x", "en", false, true).subscribe(t -> { }, e -> { });
        // The whole request log is the failure message.
        assertTrue(backend.requests().toString(), SdkTestSupport.await(() -> requests("/v1/actions/a-1/ack") == 1 && requests("my_tickets") == 1));
    }

    @Test
    public void anErrorResponseParsesToNoBody() throws IOException {
        // A 404 with a JSON body still parses to null.
        assertNull(new SoldaNixHttpClient().parseBody(retrofit2.Response.error(404, ResponseBody.create(null, "{}")), Object.class, new Gson()));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")
    public void aSevenInchTabletAtHighDensityIsSentAsATablet() {
        startSession(manager(SdkTestSupport.APP_ID), 1);
        assertEquals("tablet", backend.deviceFields("customer-1").get("device_type"));
    }

    @Test
    public void clearingTheAppDataAlsoClearsTheCachedStartState() {
        PreferenceStorage preferences = SoldaNix.getInstance().getUcPreferences();
        // A fresh init leaves a session reset pending.
        assertTrue(preferences.isNeedResetSession());
        new SoldaNixCacheSettings(app).clearApplicationData();
        assertFalse(preferences.isNeedResetSession());
        assertEquals(-1, preferences.getAppConfHashStateCookie());
    }

    @Test
    public void aFirstStartLogsInAndStoresTheSettings() {
        startSession(manager(SdkTestSupport.APP_ID), 1);
        assertEquals(List.of(true), finished);
        // The session cookie is stored under "Cookies" and begins with cuid=.
        assertTrue(new SoldaNixPreferences(activity).getValue("Cookies").startsWith("cuid="));
        assertTrue(CareSession.getInstance().getAppSettings().isLiveChatEnabled());
        // Exactly one successful log-in request is made.
        assertEquals(1, requests("POST /v1/agent/mobile_content/log_in -> 200"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aSecondStartSendsTheETagAndReusesTheStoredSettingsOn412() {
        // A customer whose configuration hash is negative: the session must survive the restart.
        SdkTestSupport.newProcess();
        SdkTestSupport.init("returning-10");
        SoldaNixAppStatusManager first = new SoldaNixAppStatusManager(activity, "returning-10", SdkTestSupport.APP_ID);
        first.setNeedCheckPushNotifications(false);
        // Names set on the first start must still be stored after the second, which sets none.
        first.setUserProperties("Ann", "Lee", "ann@example.com");
        finished.clear();
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        startSession(first, 1);
        // The request count before the second start separates the two starts in the log.
        int firstStart = backend.requests().size();

        SdkTestSupport.newProcess();
        SdkTestSupport.init("returning-10");
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        SoldaNixAppStatusManager second = new SoldaNixAppStatusManager(activity, "returning-10", SdkTestSupport.APP_ID);
        second.setNeedCheckPushNotifications(false);
        startSession(second, 2);
        assertEquals(List.of(true, true), finished);
        List<String> secondStart = backend.requests().subList(firstStart, backend.requests().size());
        // The second start must end with initialize_device answering 412, after which the stored
        // settings are used.
        assertEquals(secondStart.toString(), "POST /v1/agent/mobile_content/initialize_device -> 412", secondStart.get(secondStart.size() - 1));
        // The second start makes no my_tickets request.
        assertTrue(secondStart.toString(), secondStart.stream().noneMatch(r -> r.contains("my_tickets")));
        assertTrue(CareSession.getInstance().getAppSettings().isLiveChatEnabled());
        assertEquals("Ann", new SoldaNixPreferences(activity).getValue("first_name"));
    }

    @Test
    public void userPropertiesReachTheBackend() {
        SoldaNixAppStatusManager manager = manager(SdkTestSupport.APP_ID);
        manager.setUserProperties("Ann", "Lee", "ann@example.com");
        manager.setUserProperty("plan", "gold");
        startSession(manager, 1);
        assertEquals("Ann", backend.deviceFields("customer-1").get("first_name"));
        assertEquals("gold", backend.deviceFields("customer-1").get("extprop__plan"));

        // setUserPropertiesObs emits true once the update went through; the backend's customer
        // properties then hold the new first name.
        assertTrue(manager.setUserPropertiesObs("Anna", "Lee", "anna@example.com").toBlocking().first());
        assertEquals("Anna", backend.customerProperties("customer-1").get("first_name"));
    }

    @Test
    public void aWrongAppIdEndsInTheErrorCallbackAndAFailedInit() {
        // An unknown app id still finishes, but only with false and an error, and
        // initialize_device is never requested.
        startSession(manager("no-such-app"), 1);
        assertFalse(finished.contains(true));
        assertFalse(errors.isEmpty());
        assertEquals(0, requests("initialize_device"));
    }

    @Test
    public void theDeviceIdSentAtLogInFollowsTheDeviceIdMode() {
        startSession(manager(SdkTestSupport.APP_ID), 1);
        // By default the dpid is "and:" followed by the device's ANDROID_ID.
        assertEquals("and:a1b2c3d4e5f60718", backend.deviceFields("customer-1").get("dpid"));

        SdkTestSupport.newProcess();
        // Build.SERIAL is a static final field, so it is set by reflection before init.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123");
        SoldaNix.init(app, new Configuration.Builder().setAppId(SdkTestSupport.APP_ID).setApiKey(SdkTestSupport.API_KEY)
                .setCustomerId("customer-1").setDeviceIdMode(DeviceIdMode.HARDWARE_SERIAL_MODE).create());
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        // The expected total of 2 includes the entry left by the first start.
        startSession(manager(SdkTestSupport.APP_ID), 2);
        assertEquals("and:SER123", backend.deviceFields("customer-1").get("dpid"));
    }

    @Test
    public void withNotificationsOffTheSettingsDialogShowsInsteadOfALogIn() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting OP_POST_NOTIFICATION to MODE_IGNORED makes notifications appear disabled for the
        // app.
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // This manager keeps the notification check on, so it shows the dialog instead of logging
        // in.
        new SoldaNixAppStatusManager(activity, "customer-1", SdkTestSupport.APP_ID).updateAppStatus();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NotificationSettingsDialog.TAG));
        assertEquals(0, requests("log_in"));

        // With the check off, the same device logs in once.
        startSession(manager(SdkTestSupport.APP_ID), 1);
        assertEquals(1, requests("log_in"));
    }

    @Test
    public void destroyReleasesTheInstance() {
        SoldaNix.getInstance().destroy();
        // After destroy, getInstance throws rather than creating a new instance, and the static
        // field is null.
        assertThrows(NullPointerException.class, SoldaNix::getInstance);
        assertNull(ReflectionHelpers.getStaticField(SoldaNix.class, "instance"));
    }

    /**
     * Counts log_in requests across serve() servers; as an instance field it starts from zero in
     * each test.
     */
    private final AtomicInteger logIns = new AtomicInteger();

    /** A server whose log_in answers 200 and whose initialize_device answers with this status and body. */
    private HttpServer serve(int initStatus, String initBody) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the server url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in /log_in counts as a log-in; every other request gets the scripted
            // status and body.
            boolean logIn = exchange.getRequestURI().getPath().endsWith("/log_in");
            byte[] body = (logIn ? "{}" : initBody).getBytes(StandardCharsets.UTF_8);
            if (logIn) {
                logIns.incrementAndGet();
            }
            // Every answer carries an ETag, so a test can check that a rejected configuration did
            // not keep it.
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            // HttpServer takes -1 as no response body, so an empty initBody sends none.
            exchange.sendResponseHeaders(logIn ? 200 : initStatus, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the SDK at the local server in place of the backend.
        Environments.useServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void aDeviceConfigurationThatCannotBeReadFailsTheInitAndIsNotKept() throws IOException {
        // Both unreadable text and an empty body must fail the same way.
        for (String body : new String[]{"not a configuration", ""}) {
            HttpServer server = serve(200, body);
            finished.clear();
            // Calls the initializer directly, without the status manager.
            new SessionInitializer(activity).logIn();
            assertTrue(SdkTestSupport.await(() -> !finished.isEmpty()));
            server.stop(0);
            assertEquals(body, List.of(false), finished);
            // The ETag header of the rejected answer must not have been saved.
            assertEquals("", new SettingsStore(app).getString("ETag"));
        }
    }

    @Test
    public void anInitThatKeepsGetting401EndsAfterOneMoreLogIn() throws IOException {
        HttpServer server = serve(401, "");
        new SessionInitializer(activity).logIn();
        // initialize_device keeps answering 401; the initializer logs in once more and then
        // reports false.
        assertTrue(SdkTestSupport.await(() -> finished.contains(false)));
        server.stop(0);
        // Two log-ins: the first one and the single retry.
        assertEquals(2, logIns.get());
    }
}
