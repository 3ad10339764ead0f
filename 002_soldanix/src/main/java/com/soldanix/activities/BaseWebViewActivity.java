package com.soldanix.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts one full-screen WebView created in onCreate. Subclasses configure it through loadPage and
 * then load their URL themselves.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        hideActionBar();
    }

    protected void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * A null or empty page leaves the view without settings or clients. The existing webView is
     * still returned, so callers never get null here.
     */
    protected WebView loadPage(String webPage, WebViewClient webViewClient) {
        if (!TextUtils.isEmpty(webPage)) {
            webView = configureWebView(webPage);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new WebChromeClient());
        }
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView configureWebView(final String webPage) {

        // The cookie is set before settings are applied, because callers load the URL right after
        // this returns.
        AppUtils.setWebCookie(BaseWebViewActivity.this, webPage);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        return webView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause(){
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume(){
        // The web view resumes before super.onResume, mirroring onPause where it pauses after
        // super.onPause.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void finish() {
        // Destruction is deferred, but the decor views are removed at once so the page disappears
        // immediately.
        long timer =  ViewConfiguration.getZoomControlsTimeout();
        Timer t = new Timer();
        // The web view is destroyed only after the zoom controls have timed out.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so destroy is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check makes a second finish call harmless, since the first task
                        // has already cleared webView.
                        if (webView != null) {
                            webView.destroy();
                            webView = null;
                        }
                    }
                });
            }
        }, timer);

        ((ViewGroup)(Object) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
