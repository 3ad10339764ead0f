/*
 * Fills the message store, socket session manager and Rx bus fields of a MessagingActivity through
 * Dagger's member-injection hook. The constructor and the static create factory only keep the
 * three providers. The framework calls injectMembers, which hands off to injectActivity, and that
 * is where each provider is asked for a value.
 */
package com.soldanix.messaging;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldanix.managers.SocketIOManager;

import net.jokubasdargis.rxbus.AndroidRxBus;

public final class MessagingActivityMembersInjector implements MembersInjector<MessagingActivity> {
    private final Provider<MessageHolder> messageHolderProvider;
    private final Provider<SocketIOManager> sessionManagerProvider;
    private final Provider<AndroidRxBus> busProvider;

    public MessagingActivityMembersInjector(Provider<MessageHolder> messageHolderProvider,
                                            Provider<SocketIOManager> sessionManagerProvider,
                                            Provider<AndroidRxBus> busProvider) {
        // These checks work only when JVM assertions are enabled. Otherwise a null provider is
        // stored and fails only when injectActivity calls get on it.
        assert messageHolderProvider != null;
        this.messageHolderProvider = messageHolderProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    public static MembersInjector<MessagingActivity> create(Provider<MessageHolder> messageHolderProvider,
                                                            Provider<SocketIOManager> sessionManagerProvider,
                                                            Provider<AndroidRxBus> busProvider) {
        return new MessagingActivityMembersInjector(messageHolderProvider, sessionManagerProvider, busProvider);
    }

    @Override
    public void injectMembers(MessagingActivity instance) {
        injectActivity(instance);
    }

    /**
     * Assigns the fields in a fixed order: message store, then session manager, then bus. A
     * provider that throws leaves the fields after it unset. Because the providers are read again
     * on every call, injecting twice can swap in new objects if the providers are unscoped.
     */
    public void injectActivity(MessagingActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.chatMessageStore = this.messageHolderProvider.get();
            instance.chatSessionManager = this.sessionManagerProvider.get();
            instance.rxBus = this.busProvider.get();
        }
    }

}
