/*
 * Turns visibility values pushed on a PublishSubject into session bookkeeping. Every value
 * refreshes the last active time; true cancels the 30-minute background timer and, when cookies
 * exist but no session has started, asks the network manager to initialize the device, while false
 * restarts the timer if cookies exist. When the timer fires after 30 minutes hidden, the last
 * active time is reported as a session event, provided a session start id is stored. The internal
 * subscriptions are collected so release can undo them.
 */
package com.soldanix.system;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldanix.PrettyLogger;
import com.soldanix.events.EventsManager;
import com.soldanix.managers.SoldaNixAppStatusNetworkManager;
import com.soldanix.models.CareSession;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class SessionTracker {
    private Context context;
    private SessionManager sessionManager;
    private EventsManager eventTracker;
    private SoldaNixAppStatusNetworkManager networkManager;
    /**
     * Holds the visibility and tick listeners so release can unsubscribe both at once.
     */
    private CompositeSubscription subscriptions;
    private PublishSubject<Boolean> visibilitySubject;
    private CountdownTimer backgroundTimer;

    public SessionTracker(@NonNull Context context,
                          @NonNull SessionManager sessionManager) {
        this.context = context;
        this.sessionManager = sessionManager;

        subscriptions = new CompositeSubscription();
    }

    /**
     * Created on first call together with its one internal listener; each value runs that listener
     * on whatever thread calls onNext.
     */
    protected PublishSubject<Boolean> getVisibilitySubject() {
        if (visibilitySubject == null) {
            visibilitySubject =
                    PublishSubject.create();

            // Main listener for the subject
            Subscription visibilitySubscription = visibilitySubject.subscribe(
                    new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isVisible) {
                            // Runs before the branch, so going to the background also stamps the
                            // time the 30-minute report will send.
                            sessionManager.updateActiveTimestamp();

                            if (isVisible) {
                                // Stop background timer first if app was in background before.
                                getBackgroundTimer().cancelTimer();
                                initializeDevice();
                            } else {
                                // Counting to 30 mins until background time.
                                restartBackgroundTimer(getBackgroundTimer());
                            }
                        }
                    }
            );

            subscriptions.add(visibilitySubscription);
        }

        return visibilitySubject;
    }

    private void initializeDevice() {
        // Initialization runs only with cookies present and no stored session start, so once a
        // start id is stored, later foreground returns skip the request.
        if (!sessionManager.hasCookies() || sessionManager.hasSessionStart()) {
            return;
        }

        final Observable<CareSession> initObservable =
                getNetworkManager().initializeDevice(sessionManager.getCookies());
        if (initObservable == null) {
            PrettyLogger.error(" Fail to get initializeDevice Observable ");
        } else {
            // Subscribed on the io scheduler; retry(2) resubscribes after up to two errors, so at
            // most three attempts are made, the result is discarded and a final error is only
            // printed.
            initObservable.subscribeOn(Schedulers.io())
                    .retry(2)
                    .subscribe(new Action1<CareSession>() {
                        @Override
                        public void call(CareSession aCareSession) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable != null) {
                                throwable.printStackTrace();
                            }
                        }
                    });
        }
    }

    private CountdownTimer getBackgroundTimer() {
        if (backgroundTimer == null) {
            // Created once with a 30-minute duration, and its tick listener is subscribed only
            // here, so restarts reuse the same subject and listener.
            backgroundTimer =
                    new CountdownTimer(30, TimeUnit.MINUTES);

            // Subscribe to the tick subject
            Subscription tickSubscription =
                    backgroundTimer.getTickSubject().subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            PrettyLogger.debug(" App in background. Elapsed time 30 mins.");

                            sendActiveTime();
                        }
                    });

            subscriptions.add(tickSubscription);
        }
        return backgroundTimer;
    }

    // Reports ActiveTimestampLast once a session has started
    protected void sendActiveTime() {
        // A start id of 0 or below means no session, so nothing is sent; the timestamp may be -1
        // when none was ever stored.
        if (sessionManager.getSessionStartId() > 0) {
            getEventTracker().trackSessionEvent(
                    sessionManager.getActiveTimestampLast()
            );
        }
    }

    private EventsManager getEventTracker() {
        if (eventTracker == null) {
            eventTracker =
                    EventsManager.getInstance(context);
        }

        return eventTracker;
    }

    private void restartBackgroundTimer(CountdownTimer timer) {
        // Without cookies the timer is not restarted, and a timer already pending keeps running.
        if (timer != null && sessionManager != null && sessionManager.hasCookies()) {
            timer.restart();
        }
    }

    private SoldaNixAppStatusNetworkManager getNetworkManager() {
        if (networkManager == null) {
            networkManager = new SoldaNixAppStatusNetworkManager(context);
        }

        return networkManager;
    }

    public void release() {
        // Listeners are removed first, so completing the timer and subject below triggers none of
        // this class's callbacks; the visibility subject gets onCompleted only if other observers
        // remain.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;

        if (backgroundTimer != null) {
            backgroundTimer.stop();
        }
        backgroundTimer = null;

        if (visibilitySubject != null && visibilitySubject.hasObservers()
                && !visibilitySubject.hasCompleted()) {
            visibilitySubject.onCompleted();
        }

        subscriptions = null;
        visibilitySubject = null;
        sessionManager = null;

        context = null;
        eventTracker = null;
        networkManager = null;
    }
}
