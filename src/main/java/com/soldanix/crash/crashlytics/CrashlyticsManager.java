/*
 * Links crashes to SDK events through a crash ID kept in the SDK's preferences.
 * generateCrashlyticsIdKey stores a fresh ID there. When a crash from the previous run is
 * reported, the stored ID is sent as a CRASH event and then cleared.
 */
package com.soldanix.crash.crashlytics;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.system.PreferenceStorage;

public class CrashlyticsManager {

    public static String generateCrashlyticsIdKey(){
        SoldaNix soldaNix = SoldaNix.getInstance();
        PreferenceStorage preferenceStorage = soldaNix.getUcPreferences();
        String crashlyticsId = CrashlyticsKeyProvider.generateCrashlyticsId();
        preferenceStorage.setCrashlyticsIdKey(crashlyticsId);
        return crashlyticsId;
    }

    /**
     * Synchronized so that concurrent calls cannot both read the same ID and send it twice;
     * because the ID is cleared after sending, a second report finds nothing and only logs.
     */
    public synchronized static void crashlyticsDidDetectCrashDuringPreviousExecution(){
        SoldaNix soldaNix = SoldaNix.getInstance();
        PreferenceStorage preferenceStorage = soldaNix.getUcPreferences();
        String crashId = preferenceStorage.getCrashlyticsIdKey();
        if (crashId != null && !crashId.isEmpty()){
            soldaNix.getEventsManager().sendEvent("CRASH", crashId);
            preferenceStorage.setCrashlyticsIdKey(null);
        } else {
            PrettyLogger.error(" Crashlytics event didn't send . CrashId is empty. ");
        }
    }
}
