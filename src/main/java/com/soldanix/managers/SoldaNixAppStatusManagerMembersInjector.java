/*
 * Sets a SoldaNixAppStatusManager's updater from a provider that is supplied once at construction.
 * The create factory builds the injector. injectMembers hands off to injectInstance, which rejects
 * a null target before reading the provider.
 */
package com.soldanix.managers;

import com.soldanix.CustomerPropertiesUpdater;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for SoldaNixAppStatusManager.
 */
public final class SoldaNixAppStatusManagerMembersInjector implements MembersInjector<SoldaNixAppStatusManager> {
  /**
   * Read once per injected instance, so the provider decides whether managers share one updater.
   */
  private final Provider<CustomerPropertiesUpdater> updaterProvider;

  public SoldaNixAppStatusManagerMembersInjector(Provider<CustomerPropertiesUpdater> updaterProvider) {  
    // Checked only when assertions are enabled.
    assert updaterProvider != null;
    this.updaterProvider = updaterProvider;
  }

  /**
   * Does the same as the constructor, but returns the MembersInjector interface type.
   */
  public static MembersInjector<SoldaNixAppStatusManager> create(Provider<CustomerPropertiesUpdater> updaterProvider) {    
    return new SoldaNixAppStatusManagerMembersInjector(updaterProvider);
  }

  @Override
  public void injectMembers(SoldaNixAppStatusManager instance) {
    injectInstance(instance);
  }

  public void injectInstance(SoldaNixAppStatusManager instance) {    
    // A null target fails before the provider is read, so no updater is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The customerPropertiesUpdater field is filled from the CustomerPropertiesUpdater provider.
    instance.customerPropertiesUpdater = updaterProvider.get();
  }
}
