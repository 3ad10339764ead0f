/*
 * Sets the gson field of a ChatFragment from its provider; get is called once per injection.
 */
package com.soldanix;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that sets gson on a ChatFragment from the provider.
 */
public final class ChatFragmentMembersInjector implements MembersInjector<ChatFragment> {
    /**
     * Whether each injection gets a new or a shared Gson depends only on this provider.
     */
    private final Provider<Gson> gsonProvider;

    public ChatFragmentMembersInjector(Provider<Gson> gsonProvider) {
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<ChatFragment> create(Provider<Gson> gsonProvider) {
        return new ChatFragmentMembersInjector(gsonProvider);
    }

    @Override
    public void injectMembers(ChatFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Writes the field directly, which works because ChatFragment's gson field is
        // package-visible and not private.
        instance.gson = gsonProvider.get();
    }
}
