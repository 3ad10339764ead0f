package com.soldanix;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * The android-async-http client of the 002 requests, with the name they post entities by.
 */
public class RequestClient extends AsyncHttpClient {

    public RequestHandle sendEntity(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        return post(context, url, entity, contentType, handler);
    }
}
