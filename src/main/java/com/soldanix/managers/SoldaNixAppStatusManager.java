/*
 * Collects user details, display flags and extra properties from the host app into preferences,
 * and starts the backend status exchange. The constructor injects dependencies and writes the
 * customer and app ids into the shared Configuration and into a SettingsStore. updateAppStatus
 * checks the network and then goes through resolveDeviceId. That step either shows the
 * notification settings dialog or resolves and stores a device id, then calls sendAppStatus, which
 * hands off to SoldaNixAppStatusNetworkManager.initialize. clear resets the CareSession singleton
 * and nulls the references, so the accessors that check ucPreferences fall back to false or null
 * afterwards. The static buttons set is shared by every instance and is drained by notifyUpdate.
 */
package com.soldanix.managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldanix.CustomerPropertiesUpdater;
import com.soldanix.DeviceIdUtils;
import com.soldanix.NotificationSettingsDialog;
import com.soldanix.PrettyLogger;
import com.soldanix.SettingsStore;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.models.CareSession;
import com.soldanix.system.Configuration;
import com.soldanix.system.DeviceIdMode;
import com.soldanix.system.PreferenceStorage;
import com.soldanix.views.SoldaNixButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SoldaNixAppStatusManager {

    private static final String TAG                     = SoldaNixAppStatusManager.class.getSimpleName();
            // context of activity.
    private WeakReference<Activity>  activityRef;
            // context of (in most case applicationCtx use as protection to save from memory leaks)
    private Context                  appContext;
            // helper class for work with shared preferences.
    private SoldaNixPreferences      statusHelper;
    /**
     * Shared configuration from the SoldaNix singleton; the constructor writes the ids into it and
     * sendAppStatus later reads the app id back from it.
     */
    private Configuration configuration;
    /**
     * Storage taken from SoldaNix; it is null after clear, which is why the ticket and chat tag
     * accessors check it first.
     */
    private PreferenceStorage        ucPreferences;

    /**
     * Accumulates every property passed to setUserProperty, so each call writes the whole set
     * rather than only the newest key; it is null after clear.
     */
    @SuppressWarnings("CanBeFinal")
    private Map<String, String>      extraProperties    = new HashMap<>();

    /**
     * While true and notifications are not allowed, updateAppStatus opens the settings dialog
     * instead of sending the status.
     */
    private boolean                  needCheckPushNotifications  = true;

    /**
     * Filled by the inject call in the constructor; setUserPropertiesObs returns null while it is
     * unset.
     */
    @Inject CustomerPropertiesUpdater customerPropertiesUpdater;

    /**
     * Launcher buttons waiting for the next status; each is updated once by notifyUpdate.
     */
    public static Set<SoldaNixButton> buttons = new HashSet<>();

    public SoldaNixAppStatusManager(final Activity activity, String customerId, String appId) {

        // Injection runs before anything else, so customerPropertiesUpdater is set before any
        // public method can use it.
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);

        this.activityRef = new WeakReference<>(activity);
        // The activity is held only weakly, while the application context is kept strongly for the
        // preference and network helpers.
        this.appContext  = activity.getApplicationContext();

        final SoldaNix ucInstance   = SoldaNix.getInstance();
        this.statusHelper = new SoldaNixPreferences(appContext);
        this.configuration = ucInstance.getConfiguration();
        // These are written into the shared Configuration, so a later instance created with other
        // ids replaces them for every reader.
        configuration.setCustomerId(customerId);
        configuration.setAppId(appId);
        this.ucPreferences = ucInstance.getUcPreferences();
        // The same ids for the readers that take them from the settings store.
        SettingsStore store = new SettingsStore(appContext);
        store.setUserId(customerId);
        store.setAppKey(appId);

    }

    /**
     * Set interface for the user data.
     * @param firstName      user's first name.
     * @param lastName       user's last name.
     * @param email          user's email.
     */
    @Deprecated
    public void setUserProperties(final String firstName, final String lastName, final String email) {
        // Writes straight to preferences; nothing is sent to the backend here.
        statusHelper.setUserDetails(firstName, lastName, email);
    }

    /**
     * Set interface for the user data.
     * @param firstName      user's first name.
     * @param lastName       user's last name.
     * @param email          user's email.
     */
    @Nullable
    public Observable<Boolean> setUserPropertiesObs(@NonNull final String firstName, final String lastName, final String email) {

        // Null comes back both when the updater was not injected and when it yields no observable,
        // so callers must check. retry(2) resubscribes up to two more times on error, giving at
        // most three attempts.
        if (customerPropertiesUpdater != null) {
            final Observable<Boolean> setPropObs = customerPropertiesUpdater.updateProperties(firstName, lastName, email);

            if (setPropObs != null) {
                return setPropObs.retry(2);
            }

            return null;
        }

        return null;
    }
    /**
     * Adds an extra user property (key prefixed with "extprop__") and stores all extra properties as JSON.
     * @param key            - name for extra property params.
     * @param value          - appropriate value from your host application.
     */
    public void setUserProperty(final String key, final String value) {
        // Example: key "plan" with value "gold" is stored as "extprop__plan" → "gold", and the
        // JSON holds that entry plus any earlier ones. Repeating a key replaces its earlier value.
        extraProperties.put("extprop__" + key, value);

        final Gson gson   = new Gson();
        final String json = gson.toJson(extraProperties);
        statusHelper.setCustomProperties(json);
    }

    /**
     * Method indicate visibility for the USER_SETTINGS item.
     * @param show           visibility flag.
     */
    public void setShouldShowUserSettingsView(final Boolean show) {
        statusHelper.setShowUserSettings(show);
    }

    /**
     * Method indicate visibility for the USER_SETTINGS button.
     * @param show           visibility flag.
     */
    public void setShouldShowSettingsBtn(final Boolean show) {
        statusHelper.setShowUserSettingsButton(show);
    }

    /***
     * Method for send app status update to backend server.
     */
    public void updateAppStatus() {

        // Without a network, no device id is resolved and nothing is sent; only the error dialog
        // is shown on the activity.
        if (SoldaNixUtils.isNetworkAvailable(appContext)) {
            resolveDeviceId();
        } else {
            SoldaNixUtils.showErrorDialog(activityRef.get());
        }
    }

    private void resolveDeviceId() {

        // The dialog replaces the send entirely: no status goes out on this call.
        if (!SoldaNixUtils.isNotificationAllowed(appContext) && needCheckPushNotifications) {
            showSettingsDialog();
        } else {
            final DeviceIdMode deviceIdMode = SoldaNix.getInstance().getConfiguration().getDeviceIdMode();

            // Advertising mode resolves the id asynchronously on the io scheduler. Every other
            // mode reads it synchronously on the calling thread.
            if (deviceIdMode == DeviceIdMode.ADVERTISING_MODE) {
                final DeviceIdUtils.DeviceIdParams params = new DeviceIdUtils.DeviceIdParams(deviceIdMode, appContext);
                Observable<String> deviceIdObs = DeviceIdUtils.getDeviceIdAsync(params);
                deviceIdObs
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String deviceId) {

                            if (deviceId == null) {
                                PrettyLogger.error(" ERROR : Device ID didn't define ! ");
                            }

                            // A null id is still stored after being logged, and the send
                            // continues.
                            statusHelper.setDeviceId(deviceId);

                            return deviceId;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only printed. onNext never runs, so no status is sent for
                            // this attempt.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(String deviceId) {
                            // In advertising mode this runs on the io thread, so the network
                            // manager is created and started there.
                            sendAppStatus();
                        }
                    });
            } else {
                // Reads the id with the SoldaNix context rather than appContext.
                final String deviceId = DeviceIdUtils.getDeviceId(deviceIdMode, SoldaNix.getInstance().getContext());

                if (deviceId == null) {
                    PrettyLogger.error(" ERROR : Device ID didn't define ! ");
                }
                statusHelper.setDeviceId(deviceId);
                sendAppStatus();
            }
        }
    }

    private void showSettingsDialog() {

        // The dialog is shown only while the weakly held activity is still alive and is a
        // FragmentActivity; otherwise this call does nothing at all.
        if (activityRef.get() instanceof FragmentActivity) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final NotificationSettingsDialog dialog = new NotificationSettingsDialog();
                        dialog.show(((FragmentActivity)activityRef.get()).getSupportFragmentManager(), NotificationSettingsDialog.TAG);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressWarnings("all")
    private void sendAppStatus() {

        // With an empty app id nothing is sent. The network manager receives the activity's
        // application context.
        if (!TextUtils.isEmpty(configuration.getAppId())) {
            final SoldaNixAppStatusNetworkManager appStatusHelper =
                    new SoldaNixAppStatusNetworkManager(activityRef.get().getApplicationContext());

            appStatusHelper.initialize();
        }
    }

    public void clear() {

        // Resets the CareSession singleton, then drops the references held here.
        CareSession.setInstance(null);
        if (activityRef != null) {
            activityRef.clear();
        }
        appContext = null;
        activityRef = null;
        statusHelper = null;
        extraProperties = null;
        configuration = null;
        ucPreferences = null;
    }

    public boolean isTicketsExist() {
        // Returns false once clear has run.
        if (ucPreferences != null) {
            return ucPreferences.isTicketsExist();
        }
        return false;
    }

    public void setChatTags(@Nullable List<String> tags) {
        if (ucPreferences != null) {
            ucPreferences.setChatTags(tags);
        }
    }

    @Nullable
    public List<String> getChatTags() {
        if (ucPreferences != null) {
            return ucPreferences.getChatTags();
        }
        return null;
    }

    public void setNeedCheckPushNotifications(boolean needCheckPushNotifications) {
        this.needCheckPushNotifications = needCheckPushNotifications;
    }

    /**
     * Applies the new status to each waiting button, once per registration.
     */
    protected void notifyUpdate() {
        // Removing through the iterator drops each button as it is updated, so every registration
        // gets exactly one applyStatus. A button added again later is updated on the next call.
        Iterator<SoldaNixButton> iterator = buttons.iterator();
        while (iterator.hasNext()) {
            iterator.next().applyStatus();
            iterator.remove();
        }
    }
}
