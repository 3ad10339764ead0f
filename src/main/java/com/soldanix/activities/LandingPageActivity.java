package com.soldanix.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.deeplink.DeepLinkLinkifier;
import com.soldanix.models.CareSession;
import com.soldanix.views.FaqButton;
import com.soldanix.views.MessagingButton;
import com.soldanix.views.MyTicketsButton;
import com.soldanix.views.VipLoungeButton;

/**
 * Landing page {@link Activity}.
 */

public class LandingPageActivity extends BaseWebViewActivity {
    /**
     * The initialization controller.
     */
    private InitializationController initializer;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent must create the WebView and cookie headers before any page is loaded.
        super.onCreate(savedInstanceState);

        // Sets the configured status bar color.
        SoldaNixUtils.setStatusBarColor(this, CareSession.getInstance().getAppSettings().getAppSettings().getDefaults().getStatusBar().getColor());

        // The callback runs synchronously when the session already has cookies, and later on the
        // main thread otherwise.
        this.initializer = new InitializationController(this);
        this.initializer.initialize(SoldaNix.getInstance().getSession(), new InitializationCallback() {
            @Override
            public void onInitResult(boolean ok) {
                // The controller stores the same value as ok before calling back. On failure
                // nothing is loaded and the WebView stays blank.
                if (initializer.isInitialized()) {
                    loadConfiguredPage();
                }
            }
        });
    }

    /**
     * Checks the application settings and loads the configured page.
     * If settings are not found, loads the page included in the initial configuration.
     */
    private void loadConfiguredPage() {
        // A non-empty URL from the app settings wins; otherwise the URL bundled in the initial
        // configuration is used.
        String url = CareSession.getInstance().getAppSettings().getLandingPageUrl();
        if (TextUtils.isEmpty(url)) {
            url = SoldaNixUtils.loadInitData(this).getLandingPageUrl();
        }
        loadPageByConnectivity(url);
    }

    /**
     * Check network availability.
     *
     * @param url landing page url.
     */
    private void loadPageByConnectivity(String url) {
        // Online loads go to the remote page and mark the landing page as cached for later offline
        // starts.
        if (SoldaNixUtils.isNetworkAvailable(this)) {
            loadPageAndSetCache(url, true);
        } else {
            loadPageWhenOffline(url);
        }
    }

    /**
     * Shows error dialog or loads cached landing page.
     *
     * @param url landing page url.
     */
    private void loadPageWhenOffline(String url) {
        // Offline with the flag set, the remote URL is still requested. Without the flag, the
        // locally stored copy is tried.
        SoldaNixPreferences preferences = new SoldaNixPreferences(this);
        if (preferences.isLandingPageCached()) {
            loadPageAndSetCache(url, true);
        } else {
            loadLocalPage(url);
        }
    }

    /**
     * Loads {@code url} or sets flag when loaded page is cached.
     *
     * @param url      landing page url.
     * @param isCached is the page cached or not.
     */
    private void loadPageAndSetCache(String url, boolean isCached) {
        // The cache flag is written right after the load starts, whatever the outcome of the load.
        webView = loadUrlWithClient(url, new LandingPageWebViewClient());

        SoldaNixPreferences preferences = new SoldaNixPreferences(this);
        preferences.setLandingPageCached(isCached);
    }

    /**
     * Loads cached offline landing page
     *
     * @param url landing page url.
     */
    private void loadLocalPage(String url) {
        String filePath = SoldaNixUtils.getCachedFilePath(this, url);
        if (!TextUtils.isEmpty(filePath)) {
            loadPageAndSetCache("file://" + filePath, false);
        } else {
            SoldaNixUtils.showErrorDialog(this);
        }
    }

    /**
     * Handles landing page specific links.
     *
     * @param url The url.
     */
    private void handleLandingUrl(String url) {
        // Only exact matches hit the soldanix cases. A trailing slash or query string falls to the
        // default branch, like any http URL.
        switch (url) {
            case "soldanix://landing/livechat": {
                // Each button is created only to run its click behavior and is never added to a
                // layout.
                new MessagingButton(this).performClick();
                break;
            }
            case "soldanix://landing/viplounge": {
                new VipLoungeButton(this).performClick();
                break;
            }
            case "soldanix://landing/faq": {
                new FaqButton(this).performClick();
                break;
            }
            case "soldanix://landing/tickets": {
                new MyTicketsButton(this).performClick();
                break;
            }
            case "soldanix://landing/close": {
                finish();
                break;
            }
            default:
                Intent intent = DeepLinkLinkifier.createViewIntent(appContext, url);
                // Resolution is checked first so startActivity is never called for an intent no
                // app can handle; such URLs are only logged.
                if (DeepLinkLinkifier.countResolvingActivities(appContext, intent) > 0) {
                    startActivity(intent);
                } else {
                    PrettyLogger.info("LandingPageActivity-> Warning, didn't find appropriate  Intent for url :" + url);
                }
                break;
        }

    }

    /**
     * Specialized {@link WebViewClient}.
     */
    private class LandingPageWebViewClient extends WebViewClient {
        /**
         * Set once the page was reloaded after a certificate error; the same error again is only
         * cancelled, as a reload would meet it once more.
         */
        private boolean reloadedOnSslError;

        // region WebViewClient

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            if (url != null && !url.isEmpty()) {
                handleLandingUrl(url);
            } else {
                PrettyLogger.info("LandingPageActivity-> Warning: wrong url. ");
            }
            // Always returning true means the WebView never navigates by itself, and every tapped
            // link goes through handleLandingUrl.
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            PrettyLogger.debug(" SslError = " + error.toString());
            SoldaNixUtils.syncCookies(LandingPageActivity.this, error.getUrl());
            if (!reloadedOnSslError) {
                reloadedOnSslError = true;
                view.reload();
            }
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            PrettyLogger.debug("onReceivedError : description = " + description + " errorCode = " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
        }

        // endregion
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release dismisses any progress dialog and drops the activity reference held by the
        // controller.
        if (initializer != null) {
            initializer.release();
        }
        initializer = null;
    }
}
