package com.soldanix.callbacks;

public interface SoldaNixSdkInitializationFinishedListener {

    /**
     * Called when SDK initialization ends; the flag reports whether it succeeded.
     */
    void soldanixSdkInitializationFinished(boolean success);
}
