package com.soldanix.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.SoldaNixSdk;

public class VipLoungeActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String webPage = SoldaNixSdk.getInstance().getConfiguration().getVipLoungeUrl();
        webView = loadPage(webPage, new VipLoungeWebViewClient());
        webView.loadUrl(webPage);
    }

    private class VipLoungeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            // This uses contains, not equals, so any URL that includes the close marker finishes
            // the activity. All other URLs are loaded into the same view by hand.
            if (url.contains("soldanix://vip-lounge/close")) {
                finish();
            } else {
                v.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
        }
    }

}
