/*
 * Produces SoldaNixHttpClient instances for injection by passing the Context from its provider to
 * AppModule.provideApiClient. Each get() delegates to create(), which asks the provider again and
 * builds a new client, with no caching.
 */
package com.soldanix;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideApiClientFactory implements Factory<SoldaNixHttpClient> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    public ProvideApiClientFactory(AppModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SoldaNixHttpClient get() {
        return create();
    }

    public SoldaNixHttpClient create() {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideApiClient(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SoldaNixHttpClient> create(AppModule module, Provider<Context> contextProvider) {
        return new ProvideApiClientFactory(module, contextProvider);
    }
}
