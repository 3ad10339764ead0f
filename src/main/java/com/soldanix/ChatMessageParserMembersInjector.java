/*
 * Fills the gson field of a ChatMessageParser from a Provider: injectMembers delegates to
 * injectGson, which asks the provider for a value on each call and throws NullPointerException for
 * a null target.
 */
package com.soldanix;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatMessageParserMembersInjector implements MembersInjector<ChatMessageParser> {
  private final Provider<Gson> gsonProvider;

  public ChatMessageParserMembersInjector(Provider<Gson> gsonProvider) {
    // This check runs only when Java assertions are enabled.
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ChatMessageParser> create(Provider<Gson> gsonProvider) {
    return new ChatMessageParserMembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(ChatMessageParser instance) {
    injectGson(instance);
  }

  public void injectGson(ChatMessageParser instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.gson = gsonProvider.get();
  }
}
