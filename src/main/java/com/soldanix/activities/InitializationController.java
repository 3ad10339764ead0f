package com.soldanix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.soldanix.PrettyLogger;
import com.soldanix.system.SessionManager;

import java.lang.ref.WeakReference;

/**
 * The initialization controller.
 */
public class InitializationController {
    /**
     * The shared activity {@link WeakReference}.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The shared {@link Context}.
     */
    private Context appContext;
    /**
     * The shared {@link AppStatusChecker}.
     */
    private AppStatusChecker statusChecker;
    /**
     * Flag for initialization status.
     */
    private boolean initialized;
    /**
     * Flag for cancellation status.
     */
    private boolean cancelled;

    private ProgressDialog progressDialog;

    /**
     * Creates the {@link InitializationController} with
     * the specified {@link Activity}.
     *
     * @param activity The {@link Activity}.
     */
    public InitializationController(@NonNull final Activity activity) {
        // The activity is held weakly so the controller does not keep it alive; the application
        // context is kept strongly.
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    /**
     * Check that device has  valid session .
     *
     * @param sessionManager session manager.
     * @param callback       initialization callback.
     */
    public void initialize(@NonNull final SessionManager sessionManager,
                           @NonNull final InitializationCallback callback) {
        if (sessionManager == null || callback == null) {
            return;
        }
        // With cookies, the controller marks itself initialized and calls back synchronously
        // without showing a spinner.
        if (sessionManager.hasCookies()) {
            initialized = true;
            callback.onInitResult(true);
        } else {
            // The spinner is shown before the asynchronous check and dismissed in its callback
            // before the result is forwarded.
            showProgress();
            getStatusChecker().checkAppStatus(sessionManager, new InitializationCallback() {
                @Override
                public void onInitResult(boolean result) {
                    // The flag is set before the callback so isInitialized() already returns this
                    // result inside it.
                    initialized = result;
                    dismissProgress();
                    if (!result) {
                        PrettyLogger.error(" Error initialization device. ");
                    }
                    callback.onInitResult(result);
                }
            });
        }
    }

    /**
     * Safe to call when no dialog was ever shown.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        Activity activity = activityRef.get();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * @return initialized web session status.
     */
    public boolean isInitialized() {
        return initialized;
    }

    // region Helpers

    /**
     * Fetches the {@link AppStatusChecker}.
     *
     * @return The {@link AppStatusChecker}.
     */
    public AppStatusChecker getStatusChecker() {
        if (statusChecker == null) {
            statusChecker = new AppStatusChecker(appContext);
        }
        return statusChecker;
    }

    /**
     * Cancels the initializer.
     */
    public void cancel() {
        // Only sets the flag; nothing in this class reads it besides isCancelled.
        cancelled = true;
    }

    /**
     * Check initializer on cancelled status.
     *
     * @return true if initializer has been cancelled, false - otherwise.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Release appStatus checker and activity reference.
     */
    public void release() {
        // The dialog is dismissed first, then all references are dropped. initialize must not be
        // called after release, because activityRef and appContext are null.
        dismissProgress();
        if (statusChecker != null) {
            statusChecker.release();
        }

        if (activityRef != null) {
            activityRef.clear();
        }

        activityRef = null;
        appContext = null;
        statusChecker = null;
        progressDialog = null;
    }
    // endregion
}
