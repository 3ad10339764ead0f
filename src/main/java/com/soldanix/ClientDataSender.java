package com.soldanix;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class ClientDataSender {

    private Context context;

    public ClientDataSender(Context context) {
        this.context = context;
    }

    /**
     * Sends only if a client data key was stored earlier. The json argument is what gets
     * sent. Failures are printed and not rethrown. Tells whether the request went out.
     */
    public boolean sendClientData(String eventName, String json, AsyncHttpResponseHandler callback) {
        final String key = new SettingsStore(context).getString("client_data_key");
        if (!TextUtils.isEmpty(key)) {
            try {
                SoldaNixHttpClient.sendClientData(context, eventName, json, callback);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
