package com.soldanix.faq.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.FaqCategory;
import com.soldanix.FaqDialogFragment;
import com.soldanix.FaqItem;
import com.soldanix.FaqTracker;
import com.soldanix.FeedbackResponse;
import com.soldanix.HttpResponseCallback;
import com.soldanix.SdkConfig;
import com.soldanix.activities.BaseWebViewActivity;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.faq.FaqRequests;
import com.google.gson.Gson;
import com.soldanix.managers.SoldaNixCallbackManager;

import java.util.List;

import org.apache.http.Header;

/**
 * Displays web view with faq item body and handles feedback link clicks
 * and other clicks inside the webpage
 */
public class FaqDetailsActivity extends BaseWebViewActivity {

    private static final String TAG = FaqDetailsActivity.class.getSimpleName();
    private FaqItem selectedItem;
    private FeedbackResponse detailsResponse;
    private FaqTracker contentRenderer;
    private SoldaNixErrorCallback errorCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must be created before resolveItem, which uses it to parse the id from the URL.
        contentRenderer = new FaqTracker(this);
        errorCallback = SoldaNixCallbackManager.getInstance().getErrorCallback();

        // The intent carries either a serialized FaqItem under "faq_item_details" or only a URL
        // under "faq_url". The item extra wins when both are present.
        String url = readIntentItem();

        // When only a URL was given, the item is rebuilt from that URL and the SDK config.
        if (selectedItem == null) {
            resolveItem(url);
        }

        // The i18n id here is whatever resolveItem could copy from the config. It comes from no
        // configured item if none matched.
        contentRenderer.trackRead(url, selectedItem.getFaqItemI18nId());

        configureWebView(url);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void configureWebView(String url) {
        webView = loadPage(url, new DetailsWebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Create selected item, fill it with data from SDK config
     * @param url content url from which we can parse unique id
     */
    private void resolveItem(String url) {
        int id = contentRenderer.parseIdFromUrl(url, 2);
        selectedItem = new FaqItem();
        selectedItem.setId(id);
        selectedItem.setBodyUrl(url);

        List<FaqCategory> categories = SdkConfig.getInstance().getFaqs().getCategories();
        // The loops never break, so when several configured items share the id, the last match
        // supplies the title and i18n id. With no match, only the id and body URL are set.
        for (FaqCategory category : categories){
            for (FaqItem faqItem : category.getItems()){
                if(faqItem.getId() == id){
                    selectedItem.setTitle(faqItem.getTitle());
                    selectedItem.setFaqItemI18nId(faqItem.getFaqItemI18nId());
                }
            }
        }

    }


    /**
     * Returns null when neither extra is present or when the item extra is null.
     */
    private String readIntentItem() {
        String url = null;
        if(getIntent().hasExtra("faq_item_details")){
            selectedItem = (FaqItem) getIntent().getSerializableExtra("faq_item_details");
            if(selectedItem != null){
                url = selectedItem.getBodyUrl();
            }
        } else if(getIntent().hasExtra("faq_url")){
            url = getIntent().getStringExtra("faq_url");
        }

        return url;
    }

    /**
     * Posts the vote as a JSON event. A parsed reply shows positive feedback, a parse error is
     * only logged, and failures go to the optional error callback.
     */
    public void submitFeedback(int vote, boolean readDetails, String description) {

        String eventJson = contentRenderer.buildEventJson(vote, readDetails, description);

        Context appContext = getApplicationContext();
        FaqRequests.postEvent(appContext, eventJson, new HttpResponseCallback() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                String content = responseBody != null ? new String(responseBody) : "";
                Log.i(TAG, "content = " + content);
                try {
                    Gson gson = new Gson();
                    detailsResponse = gson.fromJson(content, FeedbackResponse.class);
                } catch (Exception e) {
                    Log.e(TAG, "Parse exception: " + e.getMessage());
                    return;
                }
                contentRenderer.showPositiveFeedback(detailsResponse);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                if(errorCallback != null){
                    errorCallback.soldanixSdkFailedWithError(statusCode, error);
                }
            }
        });
    }

    private void handleFeedback(String url) {
        // Only URLs containing a digit are handled. dialogCount is set from the URL before either
        // prompt is shown. "yes" anywhere in the URL counts as a positive vote.
        if (url.matches(".*\\d.*")) {
            FaqDialogFragment.dialogCount = contentRenderer.parseIdFromUrl(url, 1);
            if (url.contains("yes")) {
                contentRenderer.showDetailsPrompt();
            } else {
                contentRenderer.showNegativeFeedback(selectedItem);
            }
        }
    }

    private class DetailsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Feedback links are handled here and never loaded. The check uses contains, so the
            // prefix may appear anywhere in the URL.
            if (url.contains("soldanix://faq/feedback")) {
                handleFeedback(url);
                return true;
            }
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String
                description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading is stopped after the error is reported to the base client.
            view.stopLoading();
        }
    }
}
