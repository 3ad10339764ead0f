/*
 * Builds a JSON payload from the pending in-app action and POSTs it to an endpoint specific to
 * that action. The constructor fetches the action once from SoldaNixGcmHandler, so later sends
 * refer to whatever was pending at construction, and both send methods do nothing when none was
 * pending. Each send formats the action id into the URL, serializes a payload with Gson, wraps it
 * in UTF-8 bytes and posts it through a client shared statically by all instances, which each new
 * instance replaces. Responses are only logged.
 */
package com.soldanix.gcm;

import android.content.Context;
import android.util.Log;

import com.soldanix.TimestampKey;
import com.soldanix.ApiConfig;
import com.soldanix.BridgeResponse;
import com.soldanix.ProductionUrls;
import com.soldanix.RequestClientFactory;
import com.soldanix.StagingUrls;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * Reports an ack or a fault to the API for the pending in-app action held by SoldaNixGcmHandler.
 */
public class ActionReporter {

    private Context context;
    private InAppAction action;
    /**
     * Static, so each constructor call overwrites the client used by every instance.
     */
    private static AsyncHttpClient requestClient;

    public ActionReporter(Context context){
        this.context = context;
        requestClient = RequestClientFactory.create(context);
        SoldaNixGcmHandler gcmHandler = SoldaNixGcmHandler.init(context);
        action = gcmHandler.getPendingAction();
    }

    /**
     * Appends the formatted path to the production or staging API base; with id 42,
     * "actions/%s/ack" becomes the base plus "actions/42/ack". Requires a non-null action.
     */
    private String buildUrl(String format) {
        String url = ApiConfig.secure ? ProductionUrls.getApiBase() : StagingUrls.getApiBase();
        return url + String.format(format, String.valueOf(action.getId()));
    }

    private void post(String url, ByteArrayEntity entity, AsyncHttpResponseHandler callback){
        requestClient.post(context, url, entity, "application/json", callback);
    }

    public void sendAck(){
        if(action == null){
            return;
        }
        post(buildUrl("actions/%s/ack"), toEntity(serializeAck()), new AckCallback());
    }

    public void sendFault(String message){
        if(action == null){
            return;
        }
        post(buildUrl("actions/%s/fault"), toEntity(serializeFault(message)), new FaultCallback());
    }

    /**
     * Turns the key and timestamp payload into JSON; if Gson throws, the stack trace is printed
     * and the initial value is returned.
     */
    private String serializeAck() {
        TimestampKey payload = createAckPayload();
        String ackJsonString = "";
        try {
            Gson gson = new Gson();
            ackJsonString = gson.toJson(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ackJsonString;
    }

    private String serializeFault(String message) {
        BridgeResponse payload = createFaultPayload(message);
        String faultJsonString = "";
        try {
            Gson gson = new Gson();
            faultJsonString = gson.toJson(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faultJsonString;
    }

    /**
     * Copies only the key and timestamp from the pending action.
     */
    private TimestampKey createAckPayload() {
        TimestampKey ackPayload = new TimestampKey();
        ackPayload.setKey(action.getKey());
        ackPayload.setTimestamp(action.getTimestamp());
        return ackPayload;
    }

    /**
     * The message argument only feeds the callback name, so "open" gives "no callback registered
     * for open"; the payload's message field comes from the action itself. The code is a fixed
     * string.
     */
    private BridgeResponse createFaultPayload(String message) {
        BridgeResponse faultPayload = new BridgeResponse();
        faultPayload.setCallbackName("no callback registered for " + message);
        faultPayload.setCode("10501");
        faultPayload.setKey(action.getKey());
        faultPayload.setMessage(action.getMessage());
        faultPayload.setTimestamp(action.getTimestamp());
        return faultPayload;
    }

    /**
     * Returns null if encoding throws, after printing the stack trace.
     */
    private ByteArrayEntity toEntity(String json){
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Logs the status code of the ack request; failures also log the error message.
     */
    private static class AckCallback extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String TAG = "SuccessCallbackHandler";
            Log.i(TAG, "statusCode = " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String TAG = "SuccessCallbackHandler";
            Log.e(TAG, "statusCode = " + statusCode);
            Log.e(TAG, "throwable = " + error.getMessage());
        }
    }

    /**
     * Logs the same way as AckCallback, for fault requests, under its own tag.
     */
    private static class FaultCallback extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String TAG = "FailureCallbackHandler";
            Log.i(TAG, "statusCode = " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String TAG = "FailureCallbackHandler";
            Log.e(TAG, "statusCode = " + statusCode);
            Log.e(TAG, "throwable = " + error.getMessage());
        }
    }
}
