/*
 * Supplies CustomerPropertiesUpdater instances by taking a SessionManager and a SoldaNixHttpClient
 * from their providers and passing both to AppModule.provideAgent. Nothing is cached: each get()
 * goes through create() and fetches both dependencies again. A null from the module makes
 * checkNotNull throw NullPointerException with the message shown.
 */
package com.soldanix;

import com.soldanix.system.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideAgentFactory implements Factory<CustomerPropertiesUpdater> {
    private final AppModule module;

    private final Provider<SessionManager> sessionManagerProvider;

    private final Provider<SoldaNixHttpClient> httpClientProvider;

    /**
     * Null arguments are checked only by assert, so the check runs only when assertions are
     * enabled.
     */
    public ProvideAgentFactory(AppModule module, Provider<SessionManager> sessionManagerProvider, Provider<SoldaNixHttpClient> httpClientProvider) {
        assert module != null;
        this.module = module;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert httpClientProvider != null;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public CustomerPropertiesUpdater get() {
        return create();
    }

    public CustomerPropertiesUpdater create() {
        return Preconditions.checkNotNull(
                module.provideAgent(sessionManagerProvider.get(), httpClientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that wraps the module and providers in a new factory.
     */
    public static Factory<CustomerPropertiesUpdater> create(AppModule module, Provider<SessionManager> sessionManagerProvider, Provider<SoldaNixHttpClient> httpClientProvider) {
        return new ProvideAgentFactory(module, sessionManagerProvider, httpClientProvider);
    }
}
