/*
 * Abstract Android service that subclasses extend to answer in-app actions pushed through the
 * shared handler. On creation it registers a callback that compares each incoming action name with
 * the names saved by registerAppForActions and sends an ack or a fault. registerAppForActions also
 * registers the subclass itself, so its own onActionCallbackReceived runs as well.
 */
package com.soldanix.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.SoldaNixPreferences;
import com.soldanix.callbacks.SoldaNixActionCallback;

import java.util.Set;

public abstract class SoldaNixInAppActionsListener extends Service implements SoldaNixActionCallback {

    private SoldaNixGcmHandler gcmHandler;
    private SoldaNixPreferences localStore;

    @Override
    public void onCreate() {
        super.onCreate();
        localStore = new SoldaNixPreferences(getApplicationContext());
        gcmHandler = SoldaNixGcmHandler.init(getApplicationContext());
        // A new anonymous callback is added on each onCreate, and the handler's set keeps every
        // one of them.
        gcmHandler.addCallback(new SoldaNixActionCallback() {
            @Override
            public void onActionCallbackReceived(String callbackId, String callbackData) {
                dispatchAction(callbackId);
            }
        });
    }

    /**
     * Overwrites the stored names; an action pushed before this call finds none and is reported as
     * a fault.
     */
    protected void registerAppForActions(Set<String> actionsNames) {
        this.localStore.setActionNames(actionsNames);
        this.gcmHandler.addCallback(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }


    /**
     * An ack when a stored name equals the action ignoring case, otherwise one fault naming the
     * action.
     */
    private void dispatchAction(@NonNull String action) {
        final InAppActionReporter reporter = new InAppActionReporter(getApplicationContext());
        Set<String> allActions = localStore.getActionNames();
        // An empty stored set skips the loop, so every action gets a fault.
        for (String entry : allActions) {
            if (action.equalsIgnoreCase(entry)) {
                reporter.sendAck();
                return;
            }
        }
        reporter.sendFault(action);
    }
}
