/*
 * Dagger members injector for SendContentPresenter. Each injectMembers call writes a value from
 * the rxBus provider into the presenter's rxBus field, and it throws a NullPointerException for a
 * null instance.
 */
package com.soldanix;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.jokubasdargis.rxbus.AndroidRxBus;

public final class SendContentPresenterInjector implements MembersInjector<SendContentPresenter> {
  private final Provider<AndroidRxBus> rxBusProvider;

  public SendContentPresenterInjector(Provider<AndroidRxBus> rxBusProvider) {  
    assert rxBusProvider != null;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SendContentPresenter> create(Provider<AndroidRxBus> rxBusProvider) {  
      return new SendContentPresenterInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(SendContentPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // A direct field write is possible because rxBus is non-private and this class is in the
    // presenter's package.
    instance.rxBus = rxBusProvider.get();
  }
}
