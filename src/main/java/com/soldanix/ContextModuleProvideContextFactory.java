/*
 * Makes a Dagger Factory out of a ContextModule. Each get call goes to provideContext, which asks
 * the module again and checks its answer for null. The create method is the static way to obtain
 * such a factory.
 */
package com.soldanix;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Adapts ContextModule.provideContext to a Provider. Every get() calls the module again; no caching
 * happens here.
 */
public final class ContextModuleProvideContextFactory
        implements Factory<Context> {
    private final ContextModule module;

    public ContextModuleProvideContextFactory(ContextModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * Returns whatever the module gives at that moment; since ContextModule keeps one field, this
     * is the same Context each time.
     */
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

    /**
     * Only wraps the module; nothing is read from it until get is called.
     */
    public static Factory<Context> create(ContextModule module) {
        return new ContextModuleProvideContextFactory(module);
    }
}
