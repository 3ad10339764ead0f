/*
 * Gives chat rows and presenters the hosting Activity and its RxPermissions.
 */
package com.soldanix;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * The chat screen as its rows and presenters see it. The activity also serves as their
 * MessageContentSink.
 */
public interface ChatHost {
    Activity getActivity();

    RxPermissions getRxPermissions();
}
