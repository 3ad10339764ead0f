/*
 * Exposes clicks on a view as an RxJava Observable built from ViewClickOnSubscribe; a null view
 * throws at once through checkNotNull.
 */
package com.soldanix;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;

public final class ViewClicks {
  @CheckResult
  @NonNull
  public static Observable<View> observeClicks(@NonNull View view) {
    Preconditions.checkNotNull(view, "view == null");
    return Observable.create(new ViewClickOnSubscribe(view));
  }
}
