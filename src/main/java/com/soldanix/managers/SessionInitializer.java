/*
 * Runs SDK start-up as a chain of asynchronous HTTP calls: logIn posts the app key and device id
 * and stores the session cookie, then initializeDevice posts device properties and parses the
 * reply into the shared CareSession. A 412 reply falls back to the cached configuration, and the
 * first 401 triggers one fresh log-in. The loggedInAgain flag is the only state carried between
 * rounds, and results reach the listeners through finishInitialization or handleFailure.
 */
package com.soldanix.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.ApiConfig;
import com.soldanix.DeviceProperties;
import com.soldanix.HttpClientProvider;
import com.soldanix.ProductionUrls;
import com.soldanix.SettingsStore;
import com.soldanix.StagingUrls;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.callbacks.SoldaNixSdkInitializationFinishedListener;
import com.soldanix.events.EventsManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soldanix.models.CareSession;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Runs the log_in request, then initialize_device, and publishes the resulting CareSession. It
 * reports the outcome through the callbacks captured at construction.
 */
public class SessionInitializer {

    private static final String TAG = SessionInitializer.class.getSimpleName();
    /**
     * Static, so all instances share one client; each new instance replaces it, and headers added
     * to it stay on it for later requests.
     */
    private static AsyncHttpClient httpClient;
    /**
     * Kept as an Activity because DeviceProperties and SoldaNixAppStatusManager are built from it;
     * context holds the application context.
     */
    private Activity activity;
    private Context context;
    private SettingsStore storage;
    private SoldaNixErrorCallback errorCallback;
    private SoldaNixSdkInitializationFinishedListener initializationListener;
    // Set by the log-in that answers a 401 of initialize_device, so a second 401 ends the init.
    private boolean loggedInAgain;

    protected SessionInitializer(Activity activity) {

        this.activity = activity;
        this.context = activity.getApplicationContext();
        httpClient = HttpClientProvider.create(context);
        // Captured once here. Callbacks set on SoldaNixCallbackManager later do not reach this
        // instance.
        this.errorCallback = SoldaNixCallbackManager.getInstance().getErrorCallback();
        this.initializationListener = SoldaNixCallbackManager.getInstance().getInitializationListener();
        storage = new SettingsStore(context);
    }

    public void logIn() {

        RequestParams params = new RequestParams();
        // The stored app_key is sent as app_id and the stored device_id as idfa; customer_id is
        // added only when a user_id is stored.
        params.put("app_id", storage.getString("app_key"));
        params.put("idfa", storage.getString("device_id"));

        if (!TextUtils.isEmpty(storage.getString("user_id"))) {
            params.put("customer_id", storage.getString("user_id"));
        }

        String url;

        if (ApiConfig.secure) {
            url = ProductionUrls.getApiUrl("soldanix/mobile_content/log_in");
        } else {
            url = StagingUrls.getApiUrl("soldanix/mobile_content/log_in");
        }

        httpClient.post(context, url, params, new LoginHandler());
    }

    public void initializeDevice() {

        // Sent as If-None-Match only when an ETag is stored; InitializeHandler treats a 412 answer
        // as a cue to reuse the cached config.
        if (!TextUtils.isEmpty(storage.getString("ETag"))) {
            httpClient.addHeader("If-None-Match", storage.getString("ETag"));
        }

        // Added unconditionally, unlike If-None-Match, so the call goes out even when no session
        // cookie is stored.
        httpClient.addHeader("Cookie", storage.getString("Cookies"));

        RequestParams params = new RequestParams(getDeviceParams());
        String url;

        if (ApiConfig.secure) {
            url = ProductionUrls.getApiUrl("soldanix/mobile_content/initialize_device");
        } else {
            url = StagingUrls.getApiUrl("soldanix/mobile_content/initialize_device");
        }

        httpClient.post(context, url, params, new InitializeHandler());
    }

    /**
     * On success the cookie is stored before initializeDevice runs; on failure it is cleared and
     * the listeners hear of the failure.
     */
    private class LoginHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            storage.setCookies(extractCookie(headers));
            initializeDevice();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            storage.setCookies("");
            handleFailure(statusCode, error);
        }
    }

    private class InitializeHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // A null body becomes the empty string, which Gson parses to null, so storeConfig
            // reports failure.
            String responseString = "";

            if (responseBody != null) {
                responseString = new String(responseBody);
            }

            // Only a 200 is acted on; another success status returns without calling either
            // listener.
            if (statusCode == 200) {

                // Parsing comes first, so an unreadable body is neither cached via setInitDevice
                // nor has its ETag kept for a later 412 fallback.
                if (!finishInitialization(responseString)) {
                    return;
                }
                saveEtag(headers);
                storage.setInitDevice(responseString);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            if (statusCode == 412) {

                // Precondition failed: reuse the cached device configuration
                String deviceConfig = storage.getString("init_device");
                // If the cached config is empty or unreadable, finishInitialization reports a
                // failure with status -1 instead.
                finishInitialization(deviceConfig);
            } else if (statusCode == 401 && !loggedInAgain) {
                loggedInAgain = true;
                logIn();
            } else {
                handleFailure(statusCode, error);
            }
        }
    }

    /**
     * Order matters: CareSession is set before buttons apply their status, and the listener hears
     * about it last.
     */
    private boolean finishInitialization(String config) {

        if (!storeConfig(config)) {
            handleFailure(-1, new IllegalStateException("Unreadable device configuration"));
            return false;
        }
        // Reset so a later 401 gets a fresh log-in retry.
        loggedInAgain = false;
        notifyAppStatus();
        EventsManager.getInstance(context).trackCrash();
        if (initializationListener != null) {
            initializationListener.soldanixSdkInitializationFinished(true);
        }
        return true;
    }

    private void handleFailure(int statusCode, Throwable error) {

        // Cleared here too, so a later initialization may retry a 401 once more.
        loggedInAgain = false;

        // The error callback gets the HTTP status, or -1 for an unreadable configuration, before
        // the listener hears false.
        if (errorCallback != null) {
            errorCallback.soldanixSdkFailedWithError(statusCode, error);
        }

        if (initializationListener != null) {
            initializationListener.soldanixSdkInitializationFinished(false);
        }
    }

    private Map<String, String> getDeviceParams() {

        DeviceProperties deviceProperties = DeviceProperties.create(activity);
        return deviceProperties.getProperties();
    }

    private String extractCookie(Header[] headers) {

        String cookies = "";

        for (Header header : headers) {

            // Only a Set-Cookie containing cuid= is kept; with several, the last wins, and with
            // none the result is the empty string.
            if (header.getName().equals("Set-Cookie") && header.getValue().contains("cuid=")) {
                cookies = header.getValue();
            }
        }

        return cookies;
    }

    private void saveEtag(Header[] headers) {

        for (Header header : headers) {

            // Names are matched case-sensitively; each ETag header found is stored, so the last
            // one wins.
            if (header.getName().equals("ETag")) {
                storage.setETag(header.getValue());
            }
        }
    }

    /**
     * On a parse failure or an empty config this returns false before touching storage, so the
     * session keeps its previous value.
     */
    private boolean storeConfig(String responseString) {

        try {
            Gson gson = new Gson();
            CareSession config = gson.fromJson(responseString, CareSession.class);
            if (config == null) {
                return false;
            }
            CareSession.setInstance(config);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Parse exception = " + e.getMessage());
            return false;
        }
        return true;
    }

    private void notifyAppStatus() {

        SoldaNixAppStatusManager manager =
                new SoldaNixAppStatusManager(activity, storage.getString("user_id"), storage.getString("app_key"));
        manager.notifyUpdate();
    }
}
