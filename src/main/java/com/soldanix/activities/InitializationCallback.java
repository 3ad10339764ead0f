package com.soldanix.activities;

import android.support.annotation.UiThread;

/**
 * The initialization callback.
 */
public interface InitializationCallback {

    /**
     * Handles init result.
     *
     * @param result true if device was init successfully.
     */
    @UiThread
    void onInitResult(boolean result);
}
