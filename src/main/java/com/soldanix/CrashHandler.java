/*
 * Serves as an uncaught-exception handler: on a crash it records session activity, reports the
 * error through EventsManager when Crashlytics has no API key, and then hands the crash to
 * whatever handler was the default when this object was constructed. The session and the event
 * logger are fetched lazily on first use.
 */
package com.soldanix;

import android.content.Context;

import com.soldanix.crash.crashlytics.CrashlyticsKeyProvider;
import com.soldanix.events.EventsManager;
import com.soldanix.system.SessionManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final SoldaNix soldaNix;
    private final CrashlyticsKeyProvider crashlyticsConfig;
    private final Context context;
    private StringBuilder logBuilder = new StringBuilder();
    private SessionManager session;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private EventsManager eventLogger;

    public CrashHandler(Context context) {
        this.context = context;
        soldaNix = SoldaNix.getInstance();
        crashlyticsConfig = soldaNix.getCrashlyticsConfig();
        // Captured at construction, so installing this object as the default afterwards chains to
        // the handler it replaced.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Session bookkeeping runs before the default handler is called, since that handler may
        // end the process.
        getSession().updateActiveTimestamp();
        getSession().flushSessionEvent();
        if (null != defaultHandler) {
            // Report the crash ourselves only when Crashlytics is not configured
            if (!crashlyticsConfig.hasApiKey()) {
                getEventLogger(context).reportError(throwable);
            }
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    public synchronized SessionManager getSession() {
        if (null == session) {
            session = soldaNix.getSession();
        }
        return session;
    }

    private EventsManager getEventLogger(Context context) {
        if (null == eventLogger) {
            eventLogger = EventsManager.getInstance(context);
        }
        return eventLogger;
    }
}
