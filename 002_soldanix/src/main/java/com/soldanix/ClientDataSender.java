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
     * Sends only if a client data key was stored earlier. The clientDataKey argument is what gets
     * sent. Failures are printed and not rethrown. Tells whether the request went out.
     */
    public boolean sendClientData(String appId, String clientDataKey, AsyncHttpResponseHandler callback) {
        final String key = new SettingsStore(context).getString("client_data_key");
        if (!TextUtils.isEmpty(key)) {
            try {
                SoldaNixHttpClient.sendClientData(context, appId, clientDataKey, callback);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
