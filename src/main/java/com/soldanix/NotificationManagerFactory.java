/*
 * Supplies a NotificationManager to the Dagger graph by calling NotificationModule with the
 * Context from the provider. Nothing is cached: each get asks the module again.
 */
package com.soldanix;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationManagerFactory implements Factory<NotificationManager> {
    private final NotificationModule module;

    private final Provider<Context> contextProvider;

    public NotificationManagerFactory(NotificationModule module, Provider<Context> contextProvider) {
        // These asserts only run with JVM assertions enabled; otherwise null arguments are stored
        // as given.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public NotificationManager provideInstance() {
        // A null from the module becomes an exception with this message instead of a null being
        // injected.
        return Preconditions.checkNotNull(
                module.provideNotificationManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NotificationManager> create(NotificationModule module, Provider<Context> contextProvider) {
        return new NotificationManagerFactory(module, contextProvider);
    }

    @Override
    public NotificationManager get() {
        return provideInstance();
    }

}
