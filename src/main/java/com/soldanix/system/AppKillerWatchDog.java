/*
 * Records, when the app's task is swiped away, a killed flag and the kill time in
 * PreferenceStorage, and reports that time as a session event the next time the service starts.
 * onCreate must run first, since both handlers skip storage work while the fields are null, which
 * is also their state after onDestroy.
 */
package com.soldanix.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldanix.SoldaNix;
import com.soldanix.events.EventsManager;

public class AppKillerWatchDog extends Service {
    private PreferenceStorage preferences;
    private EventsManager eventTracker;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences =
                SoldaNix.getInstance().getUcPreferences();

        eventTracker =
                EventsManager.getInstance( getApplicationContext());
    }

    @Override
    public void onDestroy() {
        preferences = null;
        eventTracker = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (preferences != null && eventTracker != null
                && preferences.isAppWasKilled()) {
            // The flag is cleared before the event is sent, so a later start does not report the
            // same kill twice.
            preferences.setAppWasKilled(false);
            eventTracker.trackSessionEvent(preferences.getActiveTimestampLast());
        }

        // START_STICKY asks the system to recreate the service after it is killed, which gives
        // onStartCommand another chance to run.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (preferences != null) {
            preferences.setAppWasKilled(true);
            preferences.setActiveTimestampLast(System.currentTimeMillis());
        }

        // Only on API level 19, an exact one-shot alarm starts this same service again 3000 ms
        // after the task is removed, which runs onStartCommand and reports the kill; RTC does not
        // wake a sleeping device, so that start may come later.
        if (Build.VERSION.SDK_INT == 19) {
            Intent i = new Intent(this, this.getClass());
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

            PendingIntent pi =
                    PendingIntent.getService(this, 179, i, PendingIntent.FLAG_ONE_SHOT);
            alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + 3000, pi);
        }
        super.onTaskRemoved(rootIntent);
    }
}
