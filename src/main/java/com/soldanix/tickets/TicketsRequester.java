/*
 * Builds the my_tickets endpoint, on the production host when ApiConfig.secure is true and staging
 * otherwise, and sends an asynchronous GET through HttpClientProvider's instance; the handler
 * receives the response.
 */
package com.soldanix.tickets;

import android.content.Context;

import com.soldanix.ApiConfig;
import com.soldanix.HttpClientProvider;
import com.soldanix.ProductionUrls;
import com.soldanix.StagingUrls;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TicketsRequester {

    public static void fetchTickets(Context context, RequestParams params, AsyncHttpResponseHandler handler) {
        String url = ApiConfig.secure ? ProductionUrls.getApiUrl("soldanix/mobile_content/my_tickets") : StagingUrls.getApiUrl("soldanix/mobile_content/my_tickets");

        HttpClientProvider.getInstance(context).get(context, url, params, handler);
    }
}
