package com.soldanix;

import android.app.Application;

import com.soldanix.events.AppLifecycleTracker;

/**
 * Entry point. Each with* call acts on the same instance and returns it, so setup calls can be
 * chained.
 */
public class SoldaNix {

    private Application application;

    private SoldaNix(Application application) {
        this.application = application;
    }

    public static SoldaNix init(Application application) {
        return new SoldaNix(application);
    }

    /**
     * Saves the client data key first, then obtains the lifecycle tracker singleton.
     */
    public SoldaNix withEventsTracker(String clientDataKey) {
        new SettingsStore(application).setClientDataKey(clientDataKey);
        AppLifecycleTracker.getInstance(application);
        return this;
    }

    /**
     * Replaces any default uncaught exception handler already set for the process.
     */
    public SoldaNix withExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(application.getApplicationContext()));
        return this;
    }
}
