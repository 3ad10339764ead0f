/*
 * Produces SocketIOManager instances by handing the provider's Context to
 * AppManagerModule.provideAppManager. get() and create() return a new manager on each call, since
 * neither keeps the result.
 */
package com.soldanix;

import android.content.Context;

import com.soldanix.managers.SocketIOManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideAppManagerFactory implements Factory<SocketIOManager> {
    private final AppManagerModule module;

    private final Provider<Context> contextProvider;

    /**
     * The asserts reject a null module or provider only when assertions are enabled.
     */
    public ProvideAppManagerFactory(AppManagerModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SocketIOManager get() {
        return create();
    }

    public SocketIOManager create() {
        // A null result from the module raises NullPointerException here.
        return Preconditions.checkNotNull(
                module.provideAppManager(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SocketIOManager> create(AppManagerModule module, Provider<Context> contextProvider) {
        return new ProvideAppManagerFactory(module, contextProvider);
    }
}
