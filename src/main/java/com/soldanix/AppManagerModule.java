/*
 * Supplies a SocketIOManager built from the injected Context; with no scope annotation, each
 * provision constructs a new manager.
 */
package com.soldanix;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldanix.managers.SocketIOManager;

import dagger.Module;
import dagger.Provides;

/**
 * Модуль менеджеров
 */
@Module
public class AppManagerModule {
    @Provides
    @NonNull
    public SocketIOManager provideAppManager(Context context) {
        return new SocketIOManager(context);
    }
}
