package com.soldanix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixUtils;
import com.soldanix.system.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base {@link Activity} showing a {@link WebView}.
 */
public abstract class BaseWebViewActivity extends BaseSoldaNixActivity {
    /**
     * The shared {@link WebView}.
     */
    protected WebView webView;
    /**
     * The additional headers (if present).
     */
    private Map<String, String> headers;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent hides the action bar before this activity sets its own content.
        super.onCreate(savedInstanceState);
        SessionManager session = SoldaNix.getInstance().getSession();
        // A Cookie header is built only when the session has cookies; otherwise headers stays null
        // and pages load without extra headers.
        if (session != null && session.hasCookies()) {
            headers = new HashMap<>();
            headers.put("Cookie", session.getCookies());
        } else {
            PrettyLogger.info("Invalid cookies.");
        }
        // The WebView fills the whole window; loadUrlWithClient may swap it for the instance
        // returned by configureWebView.
        webView = new WebView(this);
        setContentView(webView);
    }

    /**
     * Loads the {@link WebView} with the specified
     * page and sets the specified client.
     *
     * @param url    The page url.
     * @param client The {@link WebViewClient}.
     * @return webView.
     */
    protected WebView loadUrlWithClient(final String url, final WebViewClient client) {
        // A null or empty url configures and loads nothing, and the current webView is returned
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            // configureWebView's result is kept because later calls and lifecycle methods act on
            // the field.
            webView = SoldaNixUtils.configureWebView(this, webView, url);
            webView.setWebViewClient(client);

            webView.setWebChromeClient(new WebChromeClient());

            if (headers == null) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headers);
            }

        }
        return webView;

    }

    // region Activity lifecycle

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        // Destruction waits for the zoom-controls timeout. It runs on the UI thread because the
        // Timer fires on its own thread. The null check keeps a second finish from destroying
        // twice.
        long delay = ViewConfiguration.getZoomControlsTimeout();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.destroy();
                            webView = null;
                        }
                    }
                });

                // The task runs once, so its timer thread ends with it.
                timer.cancel();
            }
        }, delay);

        // This mechanism will ensure that the WebView receives no additional events and is detached from all other views.
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();

        super.finish();
    }

    // endregion
}
