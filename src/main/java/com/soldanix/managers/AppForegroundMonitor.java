/*
 * Tracks whether any of the app's activities is in the foreground by registering lifecycle
 * callbacks on the Application, and reports changes through the caller's PublishSubject. A resume
 * emits true only when the previous state was background. A pause starts a timer that emits false
 * unless another resume cancels it first. The resumed flag and the pending timer are shared by the
 * two callbacks, so moving between activities of the same app emits nothing. Activity creation is
 * forwarded to an optional listener, and detach unregisters everything, cancels the timer and
 * completes the subject.
 */
package com.soldanix.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.soldanix.PrettyLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class AppForegroundMonitor {

    private Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * True from a resume until the background timer fires; getAndSet on it detects the
     * background-to-foreground edge.
     */
    private AtomicBoolean resumed;
    /**
     * Pending timer started by the latest pause; a resume cancels it.
     */
    private Subscription backgroundTimer;
    private PublishSubject<Boolean> foregroundSubject;
    /**
     * Starts true so the first detach call does its work and later calls do nothing.
     */
    private boolean attached = true;

    public AppForegroundMonitor(final Application application, final ActivityCreatedListener createdListener, PublishSubject<Boolean> foregroundSubject) {
        // Passing -1 makes each pause use the 2-second default delay.
        this(application, createdListener, foregroundSubject, -1);
    }

    public AppForegroundMonitor(final Application application, final ActivityCreatedListener createdListener, PublishSubject<Boolean> foregroundSubject, final int delayForegroundMonitorSeconds) {
        // Precondition: on a null application the constructor logs and returns without registering
        // callbacks, leaving the other fields null.
        if (application == null) {
            PrettyLogger.error(" Application == null ");
            return;
        }
        this.application = application;
        resumed = new AtomicBoolean();
        this.foregroundSubject = foregroundSubject;

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only a false-to-true change emits, so resuming a second activity while already
                // in foreground sends nothing.
                boolean wasResumed = resumed.getAndSet(true);

                // Cancelling here means a pause followed by a resume within the delay, such as
                // switching from one activity to another, never reports background.
                if (backgroundTimer != null && !backgroundTimer.isUnsubscribed()) {
                    backgroundTimer.unsubscribe();
                }
                // Events are dropped rather than buffered when the subject has no observers.
                if (!wasResumed && AppForegroundMonitor.this.foregroundSubject != null && AppForegroundMonitor.this.foregroundSubject.hasObservers()) {
                    AppForegroundMonitor.this.foregroundSubject.onNext(true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Positive delays are used as given in seconds, anything else falls back to 2,
                // e.g. -1 gives 2s and 5 gives 5s. Observable.timer runs on RxJava's computation
                // scheduler by default, so the false emission arrives off the main thread.
                backgroundTimer = Observable.timer(delayForegroundMonitorSeconds > 0 ? delayForegroundMonitorSeconds : 2, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // Clearing the flag lets the next resume emit true again.
                                resumed.set(false);
                                if (AppForegroundMonitor.this.foregroundSubject != null && AppForegroundMonitor.this.foregroundSubject.hasObservers()) {
                                    AppForegroundMonitor.this.foregroundSubject.onNext(false);
                                }
                            }
                        });
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The listener is optional and called for every created activity.
                if (createdListener != null) {
                    createdListener.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // No callbacks fire before this registration.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * <b>Must</b> be called before losing reference to instance.
     */
    public void detach() {
        // Guards against running the teardown twice.
        if (attached) {
            attached = false;

            if (backgroundTimer != null) {
                backgroundTimer.unsubscribe();
            }
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            // Completing the shared subject ends every subscription made on it, so nothing
            // observing it can be reused after detach.
            if (foregroundSubject != null && foregroundSubject.hasObservers() && !foregroundSubject.hasCompleted()) {
                foregroundSubject.onCompleted();
            }

            // Dropping references lets the Application and subject be collected even if this
            // instance is kept.
            foregroundSubject = null;
            backgroundTimer = null;
            application = null;
            lifecycleCallbacks = null;
            resumed = null;
        }
    }

    /**
     * Callback handed every Activity the Application reports as created.
     */
    public interface ActivityCreatedListener {
        void onActivityCreated(Activity activity);
    }
}
