/*
 * Fills FileTransportManager's context and socket manager fields from their providers. The
 * manager's constructor calls it through the component before registering its dismiss receiver.
 * Each injectMembers call fetches fresh values from both providers. The null checks on the
 * providers are Java asserts, active only when assertions are enabled.
 */
package com.soldanix.network.filetransport;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldanix.managers.SocketIOManager;

public final class FileTransportManagerMembersInjector implements MembersInjector<FileTransportManager> {

    private final Provider<Context> contextProvider;
    private final Provider<SocketIOManager> chatManagerProvider;
    public FileTransportManagerMembersInjector(Provider<Context> contextProvider,
                                               Provider<SocketIOManager> chatManagerProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert chatManagerProvider != null;
        this.chatManagerProvider = chatManagerProvider;
    }

    public static MembersInjector<FileTransportManager> create(
            Provider<Context> contextProvider, Provider<SocketIOManager> chatManagerProvider
    ) {
        return new FileTransportManagerMembersInjector(contextProvider, chatManagerProvider);
    }

    @Override
    public void injectMembers(FileTransportManager instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The context set here is what check() and the dismiss receiver registration depend on.
        instance.context = contextProvider.get();
        instance.chatManager = chatManagerProvider.get();
    }
}
