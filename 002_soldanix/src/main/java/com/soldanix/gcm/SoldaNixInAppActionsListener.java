package com.soldanix.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldanix.SettingsStore;
import com.soldanix.callbacks.SoldaNixActionCallback;

import java.util.Set;

/**
 * Base service for apps that react to in-app action pushes. Subclasses call registerAppForActions
 * with the names they handle.
 */
public abstract class SoldaNixInAppActionsListener extends Service implements SoldaNixActionCallback {

    private SettingsStore prefs;
    private SoldaNixGcmHandler gcmHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new SettingsStore(getApplicationContext());
        gcmHandler = SoldaNixGcmHandler.init(getApplicationContext());
        // This inner callback sends ack and fault reports for each action. The subclass itself is
        // added only in registerAppForActions.
        gcmHandler.addCallback(new SoldaNixActionCallback() {
            @Override
            public void onActionCallbackReceived(String callbackName, String callbackData) {
                dispatchAction(callbackName);
            }
        });
    }

    /**
     * Attach to current Service all actions to be listen for.
     * @param actionNames actions sent for service to listen
     */
    protected void registerAppForActions(Set<String> actionNames) {
        // The names are stored in prefs, where dispatchAction reads them back for comparison.
        prefs.setActionNames(actionNames);
        gcmHandler.addCallback(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // This service cannot be bound.
        return null;
    }

    /**
     * Inspect if received actionName matches with expected actionNames
     * @param actionName received actionName.
     */
    private void dispatchAction(String actionName) {
        ActionReporter actionReporter = new ActionReporter(getApplicationContext());
        Set<String> actionNames = prefs.getActionNames();
        // Names are compared case-insensitively. Every match sends an ack and every other name
        // sends its own fault: one action and three names with one match gives one ack and two
        // faults. An empty set sends nothing.
        for (String name : actionNames) {
            if(actionName.equalsIgnoreCase(name)){
                actionReporter.sendAck();
            } else {
                actionReporter.sendFault(name);
            }
        }
    }
}
