/*
 * Dagger module that provides the system NotificationManager for the given Context.
 */
package com.soldanix;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

@Module
public class NotificationModule {
    @Provides
    @NonNull
    public NotificationManager provideNotificationManager(Context context) {
        // The service lookup is cast to NotificationManager, the type registered under
        // NOTIFICATION_SERVICE.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
