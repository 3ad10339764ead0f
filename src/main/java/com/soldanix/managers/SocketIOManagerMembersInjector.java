/*
 * Dagger members injector for SocketIOManager that sets its package-private rxBus field from a
 * provider. injectMembers delegates to injectInstance, which rejects a null target with a
 * NullPointerException.
 */
package com.soldanix.managers;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.jokubasdargis.rxbus.AndroidRxBus;

public final class SocketIOManagerMembersInjector implements MembersInjector<SocketIOManager> {
  private final Provider<AndroidRxBus> rxBusProvider;

  public SocketIOManagerMembersInjector(Provider<AndroidRxBus> rxBusProvider) {  
    // Checked only when the JVM runs with assertions enabled.
    assert rxBusProvider != null;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SocketIOManager> create(Provider<AndroidRxBus> rxBusProvider) {    
    return new SocketIOManagerMembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SocketIOManager instance) {
    injectInstance(instance);
  }

  public void injectInstance(SocketIOManager instance) {    
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on every injection, so the instance scope comes from the provider.
    instance.rxBus = rxBusProvider.get();
  }
}
