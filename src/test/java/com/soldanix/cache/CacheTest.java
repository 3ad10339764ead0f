/*
 * Tests SoldaNixCacheService, which stores FAQ and landing pages for offline use according to the
 * mode set in SoldaNixCacheSettings. Each test resets the backend, inits the SDK and makes Wi-Fi
 * the connected network. It then starts a session and picks the cache service's start out of the
 * services the session asked for. That service is run in Robolectric until it stops itself.
 * Results are read back through SoldaNixUtils.getCachedFilePath, where an empty string means no
 * stored file, and through the request log the backend records.
 */
package com.soldanix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.google.gson.JsonObject;
import com.soldanix.SdkTestSupport;
import com.soldanix.SoldaNixUtils;
import com.soldanix.activities.LandingPageActivity;
import com.soldanix.models.CareSession;
import com.soldanix.stub.StubBackend;
import com.soldanix.views.LandingPageButton;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private StubBackend backend;
    private Application app;

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.init("customer-1");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active, connected network before any session starts; the all-mode test
        // later removes it to go offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A session on Wi-Fi; returns the cache service start it asked for, or null. */
    private Intent startSession() {
        SdkTestSupport.startSession(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "customer-1");
        // Drains the queue of started services and skips every start that is not the cache
        // service. A null result means the session asked for no cache run.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (SoldaNixCacheService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** One run of the service, as Android runs it for that start, until it stops itself. */
    private static void runCache(Intent start) {
        ServiceController<SoldaNixCacheService> service = Robolectric.buildService(SoldaNixCacheService.class, start);
        // Flags 0 and start id 1, as for a first start. The service then has up to 30 seconds to
        // call stopSelf before the assertion fails.
        service.create().startCommand(0, 1);
        assertTrue(SdkTestSupport.await(() -> shadowOf(service.get()).isStoppedBySelf(), 30000));
        service.destroy();
    }

    private String faqUrl(int id) {
        return backend.baseUrl().replaceAll("/$", "") + "/v1/agent/" + id + "/faq";
    }

    private String landingUrl() {
        // Read from the session's app settings, so it only holds a value after startSession.
        return CareSession.getInstance().getAppSettings().getLandingPageUrl();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private int pageRequests() {
        int n = 0;
        for (String request : backend.requests()) {
            // Request lines look like "GET /v1/agent/101/faq -> 304". The "/faq " pattern, with
            // its space, matches FAQ fetches, and "/pages/" matches web pages.
            if (request.contains("/faq ") || request.contains("/pages/")) n++;
        }
        return n;
    }

    @Test
    public void withTheFaqModeTheTopFaqsAreCachedForOffline() throws IOException {
        new SoldaNixCacheSettings(app).setCacheMode(SoldaNixCacheSettings.CACHE_MODE_FAQS);
        runCache(startSession());

        String cached = SoldaNixUtils.getCachedFilePath(app, faqUrl(101));
        assertTrue(read(cached).contains("Reset password"));
        // FAQ mode stores FAQ 101 only; FAQ 102 and the landing page stay uncached, as the empty
        // paths show.
        assertEquals("", SoldaNixUtils.getCachedFilePath(app, faqUrl(102)));
        assertEquals("", SoldaNixUtils.getCachedFilePath(app, landingUrl()));
    }

    @Test
    public void withTheAllModeTheStoredLandingPageOpensOffline() throws IOException {
        new SoldaNixCacheSettings(app).setCacheMode(SoldaNixCacheSettings.CACHE_MODE_ALL);
        runCache(startSession());
        // All mode stores FAQ 102 as well, along with the landing page.
        assertNotEquals("", SoldaNixUtils.getCachedFilePath(app, faqUrl(102)));
        String landing = SoldaNixUtils.getCachedFilePath(app, landingUrl());
        assertTrue(read(landing).contains("soldanix://landing/livechat"));

        // From here on there is no active network, so the landing page can only come from the
        // stored file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new LandingPageButton(host).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), opened.getComponent().getClassName());
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, opened).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + landing, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withTheNothingModeNothingIsCached() {
        new SoldaNixCacheSettings(app).setCacheMode(SoldaNixCacheSettings.CACHE_MODE_NOTHING);
        // In nothing mode the session asks for no cache service start at all.
        assertNull(startSession());
        // A run started before the mode changed stores nothing either.
        runCache(new Intent(app, SoldaNixCacheService.class));

        // Neither the session nor the extra run fetched a FAQ or a page.
        assertEquals(0, pageRequests());
        assertEquals("", SoldaNixUtils.getCachedFilePath(app, faqUrl(101)));
    }

    @Test
    public void aSecondRunSendsTheEtagsAndKeepsUnchangedPages() throws IOException {
        new SoldaNixCacheSettings(app).setCacheMode(SoldaNixCacheSettings.CACHE_MODE_ALL);
        Intent start = startSession();
        runCache(start);
        String faq = SoldaNixUtils.getCachedFilePath(app, faqUrl(101));
        String landing = SoldaNixUtils.getCachedFilePath(app, landingUrl());
        JsonObject text = new JsonObject();
        text.addProperty("text", "Hello!");
        backend.postAgentMessage("customer-1", text);   // an open ticket changes the landing page

        // The same start intent is run a second time.
        runCache(start);

        // The unchanged FAQ was answered with 304, so its file and path stay as they were. The
        // changed landing page gets a new path, and its old file is deleted.
        assertTrue(backend.requests().contains("GET /v1/agent/101/faq -> 304"));
        assertEquals(faq, SoldaNixUtils.getCachedFilePath(app, faqUrl(101)));
        assertTrue(new File(faq).isFile());
        String newLanding = SoldaNixUtils.getCachedFilePath(app, landingUrl());
        assertNotEquals(landing, newLanding);
        assertFalse(new File(landing).exists());
        assertTrue(read(newLanding).contains("My tickets (1 open)"));
    }
}
