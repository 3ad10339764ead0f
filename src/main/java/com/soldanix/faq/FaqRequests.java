/*
 * Sends FAQ-related HTTP calls: searches go out as GET requests with query parameters, and events
 * go out as POST requests carrying a raw JSON body. Both paths pick the production or staging API
 * URL from ApiConfig.secure and hand the request to the client from HttpClientProvider, so results
 * arrive asynchronously in the caller's handler.
 */
package com.soldanix.faq;

import android.content.Context;

import com.soldanix.ApiConfig;
import com.soldanix.HttpClientProvider;
import com.soldanix.ProductionUrls;
import com.soldanix.StagingUrls;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

public class FaqRequests {

    /**
     * GETs the relative path under the production base when ApiConfig.secure is true, else under
     * the staging base.
     */
    private static void sendRequest(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        String domain = ApiConfig.secure ? ProductionUrls.getApiUrl(url) : StagingUrls.getApiUrl(url);
        HttpClientProvider.getClient(context).get(context, domain, params, handler);

    }

    /**
     * Makes the same URL choice as sendRequest, but POSTs the entity with the given content type.
     */
    private static void sendEntityRequest(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        String domain = ApiConfig.secure ? ProductionUrls.getApiUrl(url) : StagingUrls.getApiUrl(url);
        HttpClientProvider.getClient(context).post(context, domain, entity, contentType, handler);

    }

    /**
     * The query goes out as the "search" parameter to soldanix/faqs, and the reply goes to
     * handler.
     */
    public static void searchFaqs(Context context, String query, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("search", query);
        sendRequest(context, "soldanix/faqs", params, handler);
    }

    /**
     * Encodes body as UTF-8 bytes and posts it to soldanix/event as JSON.
     */
    public static void postEvent(Context context, String body, AsyncHttpResponseHandler handler) {
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendEntityRequest(context, "soldanix/event", entity, "application/json", handler);
    }

}
