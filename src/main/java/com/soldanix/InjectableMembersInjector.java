/*
 * Fills Injectable.httpClient from the provider it was created with; the component passes its
 * DoubleCheck-wrapped client provider, so every Injectable receives the same SoldaNixHttpClient.
 */
package com.soldanix;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InjectableMembersInjector
        implements MembersInjector<Injectable> {
    private final Provider<SoldaNixHttpClient> httpClientProvider;

    public InjectableMembersInjector(
            Provider<SoldaNixHttpClient> httpClientProvider) {
        assert httpClientProvider != null;
        this.httpClientProvider = httpClientProvider;
    }

    public static MembersInjector<Injectable> create(
            Provider<SoldaNixHttpClient> httpClientProvider) {
        return new InjectableMembersInjector(httpClientProvider);
    }

    @Override
    public void injectMembers(Injectable instance) {
        injectFields(instance);
    }

    public void injectFields(Injectable instance) {
        // Null is rejected before the provider is touched, so a failed call creates no client and
        // leaves the provider's cache unchanged.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.httpClient = httpClientProvider.get();
    }
}
