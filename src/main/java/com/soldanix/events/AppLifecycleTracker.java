/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks, which the
 * tracker registers on the Application the first time getInstance runs. A resume cancels any
 * pending background check and sends the app status if one is pending. On the first resume after
 * background, it also notifies listeners of foreground. A pause schedules a check 10 seconds
 * later. If no activity resumed by then, the check marks background, notifies listeners and tracks
 * a session. Unless the paused activity was finishing, it also leaves the app status pending for
 * the next resume.
 */
package com.soldanix.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.soldanix.SettingsStore;
import com.soldanix.managers.SoldaNixAppStatusManager;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = AppLifecycleTracker.class.getSimpleName();

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    private static AppLifecycleTracker instance;

    private Context context;

    private Runnable backgroundRunnable;

    /**
     * Bound to the looper of the thread that first calls getInstance, so the delayed background
     * check runs on that thread, normally the main one.
     */
    private final Handler handler = new Handler();

    private final List<ForegroundListener> listeners = new ArrayList<>();

    /**
     * Set when the app went to background while the paused activity was not finishing; the next
     * resume clears it and sends the app status.
     */
    private boolean statusPending = false;

    /**
     * Starts true, so the very first resume counts as coming to the foreground and notifies
     * listeners.
     */
    private boolean isInBackground = true;

    public static AppLifecycleTracker getInstance(Application application) {
        if (instance == null) {
            instance = new AppLifecycleTracker(application);
        }
        return instance;
    }

    private AppLifecycleTracker(Application application) {
        context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(AppLifecycleTracker.this);
    }

    public void onActivityResumed(Activity activity) {
        // A resume within 10 seconds of a pause cancels the background check, so moving from one
        // activity to the next never reports background.
        if (backgroundRunnable != null) {
            handler.removeCallbacks(backgroundRunnable);
            backgroundRunnable = null;
        }
        if (statusPending) {
            statusPending = false;
            sendAppStatus(activity);
        }
        if (isInBackground) {
            isInBackground = false;
            notifyForeground();
            Log.i(TAG, "onActivityResumed: Application went to foreground");
        }
    }

    public void onActivityPaused(final Activity activity) {
        // At most one check is pending. While one is pending, or while already in background,
        // further pauses schedule nothing.
        if (!isInBackground && backgroundRunnable == null) {
            // The app counts as in background only if no activity resumes within 10 seconds.
            backgroundRunnable = new Runnable() {
                @Override
                public void run() {
                    isInBackground = true;
                    backgroundRunnable = null;
                    notifyBackground();
                    EventsManager eventsManager = EventsManager.getInstance(context);
                    // The session is tracked with a 10000 ms duration, and the builder subtracts
                    // it from now. A check running 10 seconds after the pause therefore records
                    // the moment of the pause as the session's end.
                    eventsManager.trackSession(10000L);
                    if (!activity.isFinishing()) {
                        statusPending = true;
                    }
                    Log.i(TAG, "Application went to background");
                }
            };
            handler.postDelayed(backgroundRunnable, 10000L);
        }
    }

    private void sendAppStatus(Activity activity) {
        if (activity != null) {
            // The status manager takes the user id and app key from the stored settings, then the
            // stored first name, last name and email, before the status update is sent.
            SettingsStore settingsStore = new SettingsStore(context);
            SoldaNixAppStatusManager statusManager = new SoldaNixAppStatusManager(activity,
                    settingsStore.getString("user_id"),
                    settingsStore.getString("app_key"));
            statusManager.setUserProperties(settingsStore.getString("first_name"),
                    settingsStore.getString("last_name"),
                    settingsStore.getString("email"));
            statusManager.updateAppStatus();
        }
    }

    private void notifyForeground() {
        // Listeners are called in list order; one that throws is logged and the rest are still
        // notified.
        for (ForegroundListener listener : listeners) {
            try {
                listener.onForeground();
            } catch (Exception ex) {
                Log.e(TAG, "notifyOnBecameForeground Listener threw exception=" + ex);
            }
        }
    }

    private void notifyBackground() {
        for (ForegroundListener listener : listeners) {
            try {
                listener.onBackground();
            } catch (Exception ex) {
                Log.e(TAG, "notifyOnBecameBackground Listener threw exception!" + ex);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
