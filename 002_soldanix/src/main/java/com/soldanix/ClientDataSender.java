package com.soldanix;

import android.content.Context;
import android.text.TextUtils;

public class ClientDataSender {

    private Context context;

    public ClientDataSender(Context context) {
        this.context = context;
    }

    /**
     * Sends only if a client data key was stored earlier. The clientDataKey argument is what gets
     * sent. Failures are printed and not rethrown.
     */
    public void sendClientData(String appId, String clientDataKey, HttpResponseCallback callback) {
        final String key = new SettingsStore(context).getString("client_data_key");
        if (!TextUtils.isEmpty(key)) {
            try {
                ApiClient.sendClientData(context, appId, clientDataKey, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
