package com.soldanix;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * The async HTTP client under the name gcm/ActionReporter uses; sendEntity posts a body.
 */
public class RequestClient extends AsyncHttpClient {

    public void sendEntity(Context context, String url, HttpEntity entity, String contentType,
                           ResponseHandlerInterface handler) {
        post(context, url, entity, contentType, handler);
    }
}
