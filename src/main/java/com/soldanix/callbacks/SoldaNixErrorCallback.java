package com.soldanix.callbacks;

import android.support.annotation.WorkerThread;

/**
 * Callback to call when SDK finished with error
 */
@Deprecated
public interface SoldaNixErrorCallback {
    /**
     * This method is called when SDK work failed
     *
     * @param statusCode error status code
     * @param error error data
     */
    @WorkerThread
    void soldanixSdkFailedWithError(int statusCode, Throwable error);

    /**
     * This method is called when SDK work failed with unknown error
     *
     * @param error error data
     */
    @WorkerThread
    void soldanixSdkFailedWithError(Throwable error);
}
