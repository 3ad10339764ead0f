/*
 * Runs at most one pending one-shot timer: each start unsubscribes the previous timer before
 * subscribing a new Observable.timer, and its single emission is forwarded as a null tick to the
 * current PublishSubject.
 */
package com.soldanix.system;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Emits a tick on its subject once the given time has elapsed.
 */
public class CountdownTimer {
    private final long duration;
    private final TimeUnit timeUnit;

    private Subscription timerSubscription;
    private PublishSubject<Void> tickSubject;

    public CountdownTimer(long time, TimeUnit timeUnit) {
        duration = time;
        this.timeUnit = timeUnit;
    }

    /**
     * Uses the constructor's duration and unit, creating the subject on first use.
     */
    public void restart() {
        start(getTickSubject(), duration, timeUnit);
    }

    public void start(PublishSubject<Void> subject, long time, TimeUnit timeUnit) {
        // The subject is replaced before the old timer is cancelled; passing null just cancels
        // without scheduling anything.
        tickSubject = subject;
        cancelTimer();
        if (tickSubject != null) {
            timerSubscription =
                    createTimer(time, timeUnit)
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    // A tick with no observers attached is dropped, since a
                                    // PublishSubject keeps nothing for later subscribers.
                                    if (tickSubject.hasObservers()) {
                                        tickSubject.onNext(null);
                                    }
                                }
                            });
        }
    }

    public PublishSubject<Void> getTickSubject() {
        if (tickSubject == null) {
            tickSubject = PublishSubject.create();
        }

        return tickSubject;
    }

    public void cancelTimer() {
        // Stop current timer first
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    private Observable<Long> createTimer(long time, TimeUnit unit) {
        return Observable.timer(time, unit);
    }

    /**
     * Completes the subject after cancelling, so its observers get onCompleted and no further
     * ticks.
     */
    public void stop() {
        cancelTimer();

        if (tickSubject != null) {
            tickSubject.onCompleted();
        }
    }
}
