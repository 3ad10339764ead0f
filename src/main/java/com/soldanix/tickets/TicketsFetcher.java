/*
 * Fetches the user's tickets as soon as it is constructed and reports the outcome asynchronously.
 * The response body is parsed with Gson into MyTicketsEntity and passed to the tickets listener;
 * failures go to the error callback taken from SoldaNixCallbackManager at construction. Since the
 * request starts inside the constructor, setTicketsListener must be called before the response
 * arrives or the result is not delivered.
 */
package com.soldanix.tickets;

import android.content.Context;
import android.util.Log;

import com.soldanix.MyTicketsDataListener;
import com.soldanix.tickets.entities.MyTicketsEntity;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldanix.managers.SoldaNixCallbackManager;

import cz.msebera.android.httpclient.Header;

public class TicketsFetcher {

    private static final String TAG = TicketsFetcher.class.getSimpleName();
    private Context context;
    private MyTicketsEntity info;
    private MyTicketsDataListener ticketsListener;
    private SoldaNixErrorCallback errorCallback;

    public TicketsFetcher(Context context) {
        this.context = context;
        errorCallback = SoldaNixCallbackManager.getInstance().getErrorCallback();
        // Starting here means the request is already in flight when the constructor returns.
        requestTickets();
    }

    private void requestTickets() {
        RequestParams params = new RequestParams();
        // Sends "all" as the string "false".
        params.put("all", "false");
        TicketsRequester.fetchTickets(context, params, new TicketsResponseHandler());
    }

    private void parseTickets(String content) {
        try {
            // On a parse error info keeps its earlier value, null on first load, and that is what
            // the listener receives.
            info = new Gson().fromJson(content, MyTicketsEntity.class);
        } catch (Exception e) {
            Log.e(TAG, "Parse exception: " + e.getMessage());
        }
    }

    private class TicketsResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body becomes "", which Gson parses to null, so the listener gets null info.
            String response = responseBody == null ? "" : new String(responseBody);
            Log.i(TAG, "content = " + response);
            parseTickets(response);

            if (ticketsListener != null)
                ticketsListener.onTicketsLoaded(info);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Uses the callback captured at construction; a callback registered later is not seen
            // here.
            if (errorCallback != null)
                errorCallback.soldanixSdkFailedWithError(statusCode, error);
        }
    }

    public void setTicketsListener(MyTicketsDataListener ticketsListener) {
        this.ticketsListener = ticketsListener;
    }
}
