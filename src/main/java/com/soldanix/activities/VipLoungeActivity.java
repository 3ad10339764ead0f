package com.soldanix.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixUtils;
import com.soldanix.models.CareSession;

/**
 * Vip lounge activity.
 */

public class VipLoungeActivity extends BaseWebViewActivity {

    /**
     * Checks the session before the lounge page loads; released in onDestroy.
     */
    private InitializationController initializer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the configured status bar color.
        SoldaNixUtils.setStatusBarColor(this, CareSession.getInstance().getAppSettings().getAppSettings().getDefaults().getStatusBar().getColor());

        this.initializer = new InitializationController(this);
        this.initializer.initialize(SoldaNix.getInstance().getSession(), new InitializationCallback() {
            @Override
            public void onInitResult(boolean ok) {
                // On failed initialization no page is loaded.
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
        // A non-empty settings URL wins; otherwise the URL from the initial configuration is used.
        String url = CareSession.getInstance().getAppSettings().getVipLoungeUrl();
        if (TextUtils.isEmpty(url)) {
            url = SoldaNixUtils.loadInitData(this).getVipLoungeUrl();
        }
        // There is no connectivity check or offline copy here. An empty URL leaves the WebView
        // blank.
        webView = loadUrlWithClient(url, new VipLoungeWebViewClient());
    }

    /**
     * Specialized {@link WebViewClient}.
     */
    private class VipLoungeWebViewClient extends WebViewClient {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true causes the current WebView to abort loading the URL, while returning false causes the WebView to continue loading the URL as usual
            if (url.contains("soldanix://vip-lounge/close")) {
                // The check uses contains, so the close marker anywhere in the URL closes the
                // lounge.
                finish();
            } else {
                // Every other URL is loaded into the same WebView by hand, which keeps navigation
                // inside the lounge.
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            PrettyLogger.debug(" SslError = " + error.toString());
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release dismisses any progress dialog and drops the controller's activity reference.
        if (initializer != null) {
            initializer.release();
        }
        initializer = null;
    }
}
