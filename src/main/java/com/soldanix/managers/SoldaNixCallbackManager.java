/*
 * Holds the callback sets the host registers and gives access to SDK events on the shared bus. The
 * add and remove methods fill three HashSets, and the getters return those same sets, so
 * SoldaNixAppStatusNetworkManager iterates the live registrations. getErrorCallback,
 * getInitializationListener and getMessagingCallbacks each return one object that forwards every
 * call to all registered entries. The subscription methods attach an observer to INIT_FINISHED,
 * ERROR or MESSAGING on the bus, on an optional scheduler.
 */
package com.soldanix.managers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.BusEvents;
import com.soldanix.SoldaNix;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.soldanix.callbacks.SoldaNixSdkInitializationFinishedListener;
import com.soldanix.messaging.ActionEntity;

import java.util.HashSet;
import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observer;
import rx.Scheduler;
import rx.Subscription;

public class SoldaNixCallbackManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SoldaNixCallbackManager instance;

    private final AndroidRxBus bus;

    @Deprecated
    private final Set<SoldaNixMessagingCallbacks> messagingCallbacks;
    @Deprecated
    private final Set<SoldaNixErrorCallback> errorCallbacks;
    @Deprecated
    private final Set<SoldaNixSdkInitializationFinishedListener> sdkInitListeners;

    private SoldaNixCallbackManager() {
        messagingCallbacks = new HashSet<>();
        errorCallbacks = new HashSet<>();
        sdkInitListeners = new HashSet<>();

        // The bus is read once at creation. If SoldaNix has none yet, every subscription method
        // returns null for the life of this singleton.
        bus = SoldaNix.getInstance().getBus();
    }

    @NonNull
    public static synchronized SoldaNixCallbackManager getInstance() {
        if (instance == null) {
            instance = new SoldaNixCallbackManager();
        }

        return instance;
    }

    @Deprecated
    public void setSoldaNixMessagingCallbacks(@NonNull SoldaNixMessagingCallbacks callback) {
        if (messagingCallbacks != null) {
            // Registration takes effect immediately for every fan-out object and every network
            // manager, since they all read this same set.
            messagingCallbacks.add(callback);
        }
    }

    @Deprecated
    public void removeSoldaNixMessagingCallbacks(@NonNull SoldaNixMessagingCallbacks callback) {
        if (messagingCallbacks != null) {
            messagingCallbacks.remove(callback);
        }
    }

    @Deprecated
    public void setSoldaNixErrorCallback(@NonNull SoldaNixErrorCallback callback) {
        if (errorCallbacks != null) {
            errorCallbacks.add(callback);
        }
    }

    @Deprecated
    public void removeSoldaNixErrorCallback(@NonNull SoldaNixErrorCallback callback) {
        if (errorCallbacks != null) {
            errorCallbacks.remove(callback);
        }
    }

    @NonNull
    public Set<SoldaNixMessagingCallbacks> getSoldaNixMessagingCallbacks() {
        // Returns the live set, so changes callers make to it also change who is notified.
        return messagingCallbacks;
    }

    @Deprecated
    public @NonNull Set<SoldaNixErrorCallback> getSoldaNixErrorCallback() {
        return errorCallbacks;
    }

    @Deprecated
    public @NonNull Set<SoldaNixSdkInitializationFinishedListener> getSdkInitializationFinishedListener() {
        return sdkInitListeners;
    }

    @Deprecated
    public void setSdkInitializationFinishedListener(@NonNull SoldaNixSdkInitializationFinishedListener callback) {
        if (sdkInitListeners != null) {
            sdkInitListeners.add(callback);
        }
    }

    @Deprecated
    public void removeSdkInitializationFinishedListener(@NonNull SoldaNixSdkInitializationFinishedListener callback) {
        if (sdkInitListeners != null) {
            sdkInitListeners.remove(callback);
        }
    }

    /**
     * One error callback that tells every registered one.
     */
    public SoldaNixErrorCallback getErrorCallback() {
        // The loop runs over the set at call time, so callbacks registered after this object was
        // created are reached as well.
        return new SoldaNixErrorCallback() {
            @Override
            public void soldanixSdkFailedWithError(int statusCode, Throwable error) {
                for (SoldaNixErrorCallback callback : errorCallbacks) {
                    callback.soldanixSdkFailedWithError(statusCode, error);
                }
            }

            @Override
            public void soldanixSdkFailedWithError(Throwable error) {
                for (SoldaNixErrorCallback callback : errorCallbacks) {
                    callback.soldanixSdkFailedWithError(error);
                }
            }
        };
    }

    /**
     * One initialization listener that tells every registered one.
     */
    public SoldaNixSdkInitializationFinishedListener getInitializationListener() {
        // Receives true after a successful init and false after each reported error, as sent by
        // the network manager.
        return new SoldaNixSdkInitializationFinishedListener() {
            @Override
            public void soldanixSdkInitializationFinished(boolean result) {
                for (SoldaNixSdkInitializationFinishedListener listener : sdkInitListeners) {
                    listener.soldanixSdkInitializationFinished(result);
                }
            }
        };
    }

    /**
     * One messaging callback that tells every registered one.
     */
    public SoldaNixMessagingCallbacks getMessagingCallbacks() {
        // Forwards each message type to every registered messaging callback in turn.
        return new SoldaNixMessagingCallbacks() {
            @Override
            public void onSystemMessageReceived(String message, String createdTime) {
                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    callbacks.onSystemMessageReceived(message, createdTime);
                }
            }

            @Override
            public void onSupporterMessageReceived(String message, String createdTime) {
                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    callbacks.onSupporterMessageReceived(message, createdTime);
                }
            }

            @Override
            public void onCustomerMessageReceived(String message, String createdTime) {
                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    callbacks.onCustomerMessageReceived(message, createdTime);
                }
            }

            @Override
            public void onActionMessageReceived(ActionEntity actionEntity) {
                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    callbacks.onActionMessageReceived(actionEntity);
                }
            }
        };
    }

    /**
     * Get SDK initialization subscription.
     * @param sdkInitializationObserver {@link Observer<Boolean>} object.
     * @return subscription.
     */
    public @Nullable Subscription getSdkInitializationSubscription(@NonNull final Observer<Boolean> sdkInitializationObserver) {
        // A null scheduler leaves delivery to the bus's default subscription.
        return getSdkInitializationSubscription(sdkInitializationObserver, null);
    }

    /**
     * Get SDK initialization subscription.
     * @param sdkInitializationObserver {@link Observer<Boolean>} object.
     * @param scheduler used for observer.
     * @return subscription.
     */
    public @Nullable Subscription getSdkInitializationSubscription(@NonNull final Observer<Boolean> sdkInitializationObserver, @Nullable final Scheduler scheduler) {
        // Returns null when there is no bus or no observer, so nothing is subscribed.
        if (bus == null || sdkInitializationObserver == null) {
            return null;
        }

        if (scheduler == null) {
            // The observer gets the Boolean that notifyInitFinished publishes: true after success,
            // false after each error.
            return bus.subscribe(BusEvents.INIT_FINISHED, sdkInitializationObserver);
        } else {
            return bus.subscribe(BusEvents.INIT_FINISHED, sdkInitializationObserver, scheduler);
        }
    }

    /**
     * Get SDK error subscription.
     * @param sdkErrorObserver {@link Observer<Throwable>} object.
     * @return subscription.
     */
    public @Nullable Subscription getSdkErrorSubscription(@NonNull final Observer<Throwable> sdkErrorObserver) {
        // The observer gets whatever is published under ERROR on the bus.
        if (bus == null || sdkErrorObserver == null) {
            return null;
        }

        return bus.subscribe(BusEvents.ERROR, sdkErrorObserver);
    }

    /**
     * Get SDK error subscription.
     * @param sdkErrorObserver {@link Observer<Throwable>} object.
     * @param scheduler used for observer.
     * @return subscription.
     */
    public @Nullable Subscription getSdkErrorSubscription(
            @NonNull final Observer<Throwable> sdkErrorObserver, @Nullable final Scheduler scheduler) {
        if (bus == null || sdkErrorObserver == null) {
            return null;
        }

        // Same as the single-argument form when no scheduler is given.
        if (scheduler == null) {
            return bus.subscribe(BusEvents.ERROR, sdkErrorObserver);
        } else {
            return bus.subscribe(BusEvents.ERROR, sdkErrorObserver, scheduler);
        }
    }

    /**
     * Get SDK messaging subscription.
     * @param sdkMessagingObserver {@link Observer<Object>} object.
     * @return subscription.
     */
    public @Nullable Subscription getSdkMessagingSubscription(@NonNull final Observer<Object> sdkMessagingObserver) {
        // Delegates with a null scheduler, so delivery follows the bus default.
        return getSdkMessagingSubscription(sdkMessagingObserver, null);
    }

    /**
     * Get SDK messaging subscription.
     * @param sdkMessagingObserver {@link Observer<Object>} object.
     * @param scheduler used for observer.
     * @return subscription.
     */
    public @Nullable Subscription getSdkMessagingSubscription(
            @NonNull final Observer<Object> sdkMessagingObserver, @Nullable final Scheduler scheduler) {
        if (bus == null || sdkMessagingObserver == null) {
            return null;
        }

        if (scheduler == null) {
            // Receives every object published under MESSAGING; the caller must cast each one to
            // the expected type.
            return bus.subscribe(BusEvents.MESSAGING, sdkMessagingObserver);
        } else {
            return bus.subscribe(BusEvents.MESSAGING, sdkMessagingObserver, scheduler);
        }
    }
}
