/*
 * Decides whether a usable session exists and reports the answer once, as a boolean, to an
 * InitializationCallback. Stored cookies answer true at once; otherwise a lazily built network
 * manager supplies an initialization Observable, which runs on the io scheduler, delivers on the
 * main thread, is retried on error, and yields true only if its last CareSession was non-null.
 * release() clears the context and the cached manager.
 */
package com.soldanix.activities;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldanix.managers.SoldaNixAppStatusNetworkManager;
import com.soldanix.models.CareSession;
import com.soldanix.system.SessionManager;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The {@link AppStatusChecker} is responsible for
 * checking/creating user sessions.
 */
public class AppStatusChecker {

    /**
     * The shared {@link Context}.
     */
    private Context context;

    /**
     * The shared {@link SoldaNixAppStatusNetworkManager}.
     */
    private SoldaNixAppStatusNetworkManager statusNetworkManager;

    /**
     * Creates the {@link AppStatusChecker} with
     * the specified {@link Context}.
     *
     * @param context The {@link Context}.
     */
    public AppStatusChecker(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * Checks the session cookies (if present).
     * Creates a valid {@link CareSession} (if necessary).
     */
    public void checkAppStatus(@NonNull final SessionManager sessionManager,
                               @NonNull final InitializationCallback callback) {
        // Despite the @NonNull hints, a null argument makes the whole call a no-op, and the
        // callback is then never invoked.
        if (callback != null && sessionManager != null) {
            if (sessionManager.hasCookies()) {
                callback.onInitResult(true);
            } else {
                Observable observable = getStatusNetworkManager().createInitializeFlow();
                // With no flow to run, false is reported at once and nothing is subscribed.
                if (observable == null) {
                    callback.onInitResult(false);
                } else {
                    // retry(2L) resubscribes after a failure, so the flow runs up to three times;
                    // onError fires only after the third failure.
                    observable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .retry(2L)
                            .subscribe(new Observer<CareSession>() {
                                // Stays false if the flow completes without emitting, so an empty
                                // flow reports false.
                                private boolean hasSession;

                                @Override
                                public void onCompleted() {
                                    callback.onInitResult(hasSession);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    callback.onInitResult(false);
                                }

                                @Override
                                public void onNext(CareSession value) {
                                    // Each emission overwrites the flag, so the last value wins:
                                    // non-null then null reports false.
                                    hasSession = value != null;
                                }
                            });
                }
            }
        }
    }

    // region Helpers

    /**
     * Fetches the {@link SoldaNixAppStatusNetworkManager}.
     *
     * @return The {@link SoldaNixAppStatusNetworkManager}.
     */
    private SoldaNixAppStatusNetworkManager getStatusNetworkManager() {
        // Built on first use from the context held at that moment.
        if (statusNetworkManager == null) {
            statusNetworkManager = new SoldaNixAppStatusNetworkManager(context);
        }
        return statusNetworkManager;
    }

    /**
     * Releases dependencies.
     */
    public void release() {
        statusNetworkManager = null;
        context = null;
    }

    // endregion
}
