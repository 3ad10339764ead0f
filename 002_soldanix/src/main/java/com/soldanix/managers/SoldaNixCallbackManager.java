package com.soldanix.managers;

import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.soldanix.callbacks.SoldaNixSdkInitializationFinishedListener;

/**
 * Process-wide holder for the host app's callbacks. SessionInitializer copies them in its
 * constructor, so set them before login starts.
 */
public class SoldaNixCallbackManager {

    private static SoldaNixCallbackManager instance;
    private SoldaNixMessagingCallbacks messagingCallbacks;
    private SoldaNixErrorCallback errorCallback;
    private SoldaNixSdkInitializationFinishedListener initializationListener;

    private SoldaNixCallbackManager() {
    }

    /**
     * Lazily creates the single instance on first use.
     */
    public static SoldaNixCallbackManager getInstance() {

        if (instance == null) {
            instance = new SoldaNixCallbackManager();
        }

        return instance;
    }

    public void setSoldaNixMessagingCallbacks(SoldaNixMessagingCallbacks callbacks) {

        this.messagingCallbacks = callbacks;
    }

    public void setSoldaNixErrorCallback(SoldaNixErrorCallback callback) {

        this.errorCallback = callback;
    }

    public SoldaNixMessagingCallbacks getMessagingCallbacks() {

        return messagingCallbacks;
    }

    public SoldaNixErrorCallback getErrorCallback() {

        return errorCallback;
    }

    public SoldaNixSdkInitializationFinishedListener getInitializationListener() {
        return initializationListener;
    }

    public void setSdkInitializationFinishedListener(SoldaNixSdkInitializationFinishedListener listener) {
        this.initializationListener = listener;
    }
}
