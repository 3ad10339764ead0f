package com.soldanix;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Adapts AppModule2.provideContext to a Provider. Every get() calls the module again; no caching
 * happens here.
 */
public final class AppModuleProvideContextFactory
        implements Factory<Context> {
    private final AppModule2 module;

    public AppModuleProvideContextFactory(AppModule2 module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext();
    }

    public Context provideContext() {
        // A null from the module becomes a NullPointerException here instead of failing later
        // inside a consumer.
        return Preconditions.checkNotNull(
                module.provideContext(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule2 module) {
        return new AppModuleProvideContextFactory(module);
    }
}
