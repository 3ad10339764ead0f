package com.soldanix;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The android-async-http client of the 002 requests.
 */
public class RequestClient extends AsyncHttpClient {
}
