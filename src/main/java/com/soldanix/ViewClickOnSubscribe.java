/*
 * RxJava OnSubscribe that emits the bound view on each click, for as long as the subscriber stays
 * subscribed.
 */
package com.soldanix;

import android.view.View;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

class ViewClickOnSubscribe implements Observable.OnSubscribe<View> {
    final View view;

    ViewClickOnSubscribe(View view) {
        this.view = view;
    }

    @Override public void call(final Subscriber<? super View> subscriber) {
        // Throws unless called on the main thread, where view listeners may be changed.
        Preconditions.checkUiThread();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(view);
                }
            }
        };
        // A view holds one click listener, so this replaces any earlier one, including another
        // subscriber's.
        view.setOnClickListener(listener);

        subscriber.add(new MainThreadSubscription() {
            @Override protected void onUnsubscribe() {
                // Unsubscribing clears the listener on the main thread.
                view.setOnClickListener(null);
            }
        });
    }
}
