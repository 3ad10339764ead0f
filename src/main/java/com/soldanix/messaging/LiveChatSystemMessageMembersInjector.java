/*
 * Copies two collaborators into a LiveChatSystemMessage through Dagger's member-injection hook:
 * the ChatMessageParser provider fills the contentFactory field and the Gson provider fills gson.
 * The constructor and the static create factory only store the providers, and nothing is fetched
 * until injectMembers runs and hands off to injectFields.
 */
package com.soldanix.messaging;

import com.google.gson.Gson;
import com.soldanix.ChatMessageParser;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveChatSystemMessageMembersInjector implements MembersInjector<LiveChatSystemMessage> {
    private final Provider<ChatMessageParser> dataProvider;
    private final Provider<Gson> gsonProvider;

    public LiveChatSystemMessageMembersInjector(Provider<ChatMessageParser> dataProvider, Provider<Gson> gsonProvider) {
        // Java assertions run only when the JVM enables them, so with assertions off a null
        // provider is kept here and fails later, at injection.
        assert dataProvider != null;
        this.dataProvider = dataProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<LiveChatSystemMessage> create(Provider<ChatMessageParser> dataProvider, Provider<Gson> gsonProvider) {
        return new LiveChatSystemMessageMembersInjector(dataProvider, gsonProvider);
    }

    /**
     * Each call asks both providers again, so whether messages share one parser and one Gson
     * depends on how the providers are scoped. A null target fails at once with
     * NullPointerException.
     */
    public void injectFields(LiveChatSystemMessage instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.contentFactory = this.dataProvider.get();
            instance.gson = this.gsonProvider.get();
        }
    }

    @Override
    public void injectMembers(LiveChatSystemMessage instance) {
        injectFields(instance);
    }
}
