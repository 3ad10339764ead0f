package com.soldanix.callbacks;

import android.support.annotation.WorkerThread;

/**
 * Callback to call when SDK initialization finished
 */
@Deprecated
public interface SoldaNixSdkInitializationFinishedListener {
    /**
     * This method is called when SDK initialization finished
     *
     * @param result {@code true} if SDK initialized without errors, {@code false} otherwise
     */
    @WorkerThread
    void soldanixSdkInitializationFinished(boolean result);
}
