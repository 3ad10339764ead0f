package com.soldanix.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.SoldaNixSdk;
import com.soldanix.views.FaqButton;
import com.soldanix.views.MessagingButton;
import com.soldanix.views.MyTicketsButton;
import com.soldanix.views.VipLoungeButton;

/**
 * Shows the configured landing page. Links using the landing scheme open SDK screens by simulating
 * a click on the matching button.
 */
public class LandingPageActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String webPage = SoldaNixSdk.getInstance().getConfiguration().getLandingPageUrl();
        webView = loadPage(webPage, new LandingPageWebViewClient());
        webView.loadUrl(webPage);
    }

    private class LandingPageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            configureWebView(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();
        }
    }

    private void configureWebView(String url) {
        // Matching is exact, so a URL with a query or trailing slash falls to default and does
        // nothing. A null url would throw here.
        switch (url) {
            case "soldanix://landing/faq":
                new FaqButton(LandingPageActivity.this).performClick();
                break;
            case "soldanix://landing/livechat":
                new MessagingButton(LandingPageActivity.this).performClick();
                break;
            case "soldanix://landing/viplounge":
                new VipLoungeButton(LandingPageActivity.this).performClick();
                break;
            case "soldanix://landing/tickets":
                new MyTicketsButton(LandingPageActivity.this).performClick();
                break;
            case "soldanix://landing/close":
                finish();
                break;
            default:
                break;
        }
    }
}
