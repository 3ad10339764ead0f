/*
 * Loads the stored URL into the stored WebView when loadUrl is called.
 */
package com.soldanix;

import android.webkit.WebView;

public class UrlLoader {

    private String url;
    private WebView webView;

    public void loadUrl() {
        webView.loadUrl(url);
    }
}
