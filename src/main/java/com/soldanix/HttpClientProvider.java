/*
 * Keeps one static AsyncHttpClient subclass. create always makes a new client and replaces the
 * kept one, while getInstance and getClient return the kept client and call create only when there
 * is none yet. Any client handed out earlier stays with its holders after a replacement.
 */
package com.soldanix;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Holds the one client the async-http requests share: create makes and keeps a new one, getInstance and
 * getClient return the kept one (made on first use).
 */
public class HttpClientProvider extends AsyncHttpClient {

    /**
     * Shared by every caller in the process; reassigned on each create call.
     */
    private static HttpClientProvider client;

    /**
     * Replaces the kept client, so a header or cookie set on the old one is not carried over.
     */
    public static HttpClientProvider create(Context context) {
        client = new HttpClientProvider();
        return client;
    }

    /**
     * Returns the existing client unchanged when there is one.
     */
    public static HttpClientProvider getInstance(Context context) {
        return client != null ? client : create(context);
    }

    public static HttpClientProvider getClient(Context context) {
        return getInstance(context);
    }
}
