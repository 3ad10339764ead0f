package com.soldanix.managers;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.AlertDialogFragment;
import com.soldanix.AppUtils;
import com.soldanix.HttpClientProvider;
import com.soldanix.RetryDialog;
import com.soldanix.SdkConfig;
import com.soldanix.SettingsStore;
import com.google.gson.Gson;
import com.soldanix.views.SoldaNixButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the user's identity and properties in SettingsStore. Login starts only when the network is
 * up and notifications are enabled.
 */
public class SoldaNixAppStatusManager {

    private static final String TAG = SoldaNixAppStatusManager.class.getSimpleName();
    /**
     * Static, so buttons registered anywhere are updated by whichever manager instance calls
     * notifyUpdate.
     */
    public static Set<SoldaNixButton> buttons = new HashSet<>();
    private Context context;
    private Activity activity;
    private SettingsStore storage;
    private Map<String, String> userProperties = new HashMap<>();

    public SoldaNixAppStatusManager(Activity activity, String user_id, String app_key) {

        this.activity = activity;
        this.context = activity.getApplicationContext();
        storage = new SettingsStore(context);
        storage.setUserId(user_id);
        storage.setAppKey(app_key);
    }

    public void setUserProperties(String firstName, String lastName, String email) {
        storage.setUserInfo(firstName, lastName, email);
    }

    public void setUserProperty(String name, String value) {
        // Each property is stored under an "extprop__" prefix, so name "plan" becomes key
        // "extprop__plan". The whole map is serialized and saved again on every call, so storage
        // holds every property set on this instance.
        String key = "extprop__" + name;
        userProperties.put(key, value);
        String customProperties = new Gson().toJson(userProperties);
        storage.setCustomProperties(customProperties);
    }

    public void updateAppStatus() {

        if (AppUtils.isNetworkConnected(context)) {
            refreshAppStatus();
        } else {
            showNoConnectionDialog();
        }
    }

    private void refreshAppStatus() {

        if (AppUtils.areNotificationsEnabled(context)) {
            storage.setDeviceId(AppUtils.getAndroidDeviceId(context));
            loginWithAppKey();
        } else {
            showRetryDialog();
        }
    }

    private void showRetryDialog() {

        // The dialogs need a support FragmentManager. For any other activity type nothing is
        // shown.
        if (activity instanceof FragmentActivity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        RetryDialog dialog = new RetryDialog();
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), RetryDialog.TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showNoConnectionDialog() {

        if (activity instanceof FragmentActivity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        AlertDialogFragment dialogFragment = new AlertDialogFragment();
                        dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), AlertDialogFragment.TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void loginWithAppKey() {

        String app_key = storage.getString("app_key");

        // Without a stored app key, no login request is sent.
        if (!TextUtils.isEmpty(app_key)) {

            SessionInitializer sessionInitializer = new SessionInitializer(activity);
            sessionInitializer.logIn();
        }
    }

    protected void notifyUpdate() {

        Log.d(TAG, buttons.size() + " mButtons");
        Iterator<SoldaNixButton> iterator = buttons.iterator();

        // Each button is removed right after applyStatus, so it gets one update per registration.
        // Removing through the iterator keeps the loop valid while the set shrinks.
        while (iterator.hasNext()) {

            SoldaNixButton onlineButton = iterator.next();
            onlineButton.applyStatus();
            iterator.remove();
        }
    }

    /**
     * After this, the instance's fields are null, and calls that use them throw
     * NullPointerException. Create a new manager instead of reusing this one.
     */
    public void clear() {

        HttpClientProvider.reset();
        SdkConfig.setConfig(null);
        context = null;
        activity = null;
        storage = null;
        userProperties = null;
        buttons.clear();
    }
}
