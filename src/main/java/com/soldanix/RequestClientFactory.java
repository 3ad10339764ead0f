/*
 * Returns HttpClientProvider's shared client for every request.
 */
package com.soldanix;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Hands out the shared client of HttpClientProvider, so its headers (the session cookie) go along.
 */
public class RequestClientFactory {

    /**
     * The same object on every call until HttpClientProvider.create replaces it.
     */
    public static AsyncHttpClient create(Context context) {
        return HttpClientProvider.getInstance(context);
    }
}
