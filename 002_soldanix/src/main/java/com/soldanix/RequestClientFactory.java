package com.soldanix;

import android.content.Context;

/**
 * Hands out the shared client of HttpClientProvider, so its headers (the session cookie) go along.
 */
public class RequestClientFactory {

    public static RequestClient create(Context context) {
        return HttpClientProvider.getInstance(context);
    }
}
