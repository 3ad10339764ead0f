/*
 * Sets the package-private updateService field of a UserSettingsView through Dagger's
 * member-injection hook. The create factory and the constructor only store the provider.
 * injectMembers hands off to injectFields, which asks the provider for a value on each call.
 */
package com.soldanix.messaging;

import com.soldanix.CustomerPropertiesUpdater;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserSettingsViewMembersInjector implements MembersInjector<UserSettingsView> {
    private final Provider<CustomerPropertiesUpdater> updateServiceProvider;

    public UserSettingsViewMembersInjector(Provider<CustomerPropertiesUpdater> updateServiceProvider) {
        assert updateServiceProvider != null;
        this.updateServiceProvider = updateServiceProvider;
    }

    public static MembersInjector<UserSettingsView> create(Provider<CustomerPropertiesUpdater> updateServiceProvider) {
        return new UserSettingsViewMembersInjector(updateServiceProvider);
    }

    /**
     * A null view fails at once with NullPointerException. Each call asks the provider again, so
     * whether views share one updater depends on how the provider is scoped.
     */
    public void injectFields(UserSettingsView instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.updateService = updateServiceProvider.get();
        }
    }

    @Override
    public void injectMembers(UserSettingsView instance) {
        injectFields(instance);
    }
}
