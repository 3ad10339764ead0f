package com.soldanix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import com.soldanix.SdkTestSupport;
import com.soldanix.faq.activities.FaqActivity;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.models.CareSession;
import com.soldanix.stub.StubBackend;
import com.soldanix.tickets.MyTicketsActivity;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private StubBackend backend;

    /**
     * Every test starts from a reset backend and new singletons, then starts the session from a
     * plain FragmentActivity so that the screens open inside a started session.
     */
    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        SdkTestSupport.init("customer-1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SdkTestSupport.startSession(host, "customer-1");
    }

    private static WebView webViewOf(Activity activity) {
        // This assumes the WebView is the first child of the activity's content view; with another
        // layout the cast fails.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page as the WebView gets it: its URL with the headers the activity hands over. */
    private static String fetch(ShadowWebView page) throws Exception {
        // The URL and headers are read from the shadow, because Robolectric's WebView loads
        // nothing itself. The headers are copied so the backend sees the same request the WebView
        // would send, and any status other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : page.getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void tap(WebView webView, String link) {
        // Calls the client's shouldOverrideUrlLoading directly, which is where a tap on a link
        // ends up. The return value is ignored; the tests check the effects instead.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void theVipLoungeLoadsAndClosesOnItsLink() throws Exception {
        VipLoungeActivity lounge = Robolectric.buildActivity(VipLoungeActivity.class).setup().get();
        WebView webView = webViewOf(lounge);

        // baseUrl is taken to end with "/", since the path is appended without one.
        assertEquals(backend.baseUrl() + "pages/vip-lounge", shadowOf(webView).getLastLoadedUrl());
        String page = fetch(shadowOf(webView));
        assertTrue(page.contains("Welcome to the VIP lounge"));
        assertTrue(page.contains("href=\"soldanix://vip-lounge/close\""));

        tap(webView, "soldanix://vip-lounge/close");
        assertTrue(lounge.isFinishing());
    }

    @Test
    public void theLandingPageLoadsAndItsLinksOpenTheScreens() throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        WebView webView = webViewOf(landing);

        assertEquals(backend.baseUrl() + "pages/landing", shadowOf(webView).getLastLoadedUrl());
        String page = fetch(shadowOf(webView));
        Object[][] links = {{"livechat", MessagingActivity.class}, {"faq", FaqActivity.class},
                {"tickets", MyTicketsActivity.class}, {"viplounge", VipLoungeActivity.class}};
        for (Object[] link : links) {
            assertTrue(page.contains("href=\"soldanix://landing/" + link[0] + "\""));
            tap(webView, "soldanix://landing/" + link[0]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start caused by its own tap.
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        }

        assertTrue(page.contains("href=\"soldanix://landing/close\""));
        tap(webView, "soldanix://landing/close");
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aLandingPageWithACertificateErrorIsCancelledAndNotReloadedOverAndOver() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        WebView webView = webViewOf(landing);
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("landing", "unknown", "", ""),
                shadowOf(webView).getLastLoadedUrl());

        // Each time the page is asked for, its certificate fails again.
        for (int i = 0; i < 3; i++) {
            // The same handler and error are passed three times, as three failed loads would pass
            // them.
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        }
        // Every error must be cancelled and never proceeded. The page may be reloaded at most
        // once, so three errors cannot cause three reloads.
        assertEquals(Arrays.asList("cancel", "cancel", "cancel"), answers);
        assertTrue(shadowOf(webView).getReloadInvocations() <= 1);
    }

    @Test
    public void theSessionWithItsPagesSettingsCanBeSerialized() throws Exception {
        // The test passes as long as writeObject throws nothing; any non-serializable object
        // reachable from the session makes it throw NotSerializableException.
        new ObjectOutputStream(new ByteArrayOutputStream())
                .writeObject(CareSession.getInstance());
    }
}
