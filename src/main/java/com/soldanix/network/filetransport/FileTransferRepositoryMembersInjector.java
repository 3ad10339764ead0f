/*
 * Sets FileTransferRepository's gson field from the provider it was built with. Because the
 * injector assigns the field directly, the field cannot be private.
 */
package com.soldanix.network.filetransport;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileTransferRepositoryMembersInjector implements MembersInjector<FileTransferRepository> {
    private final Provider<Gson> gsonProvider;

    public FileTransferRepositoryMembersInjector(Provider<Gson> gsonProvider) {
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<FileTransferRepository> create(Provider<Gson> gsonProvider) {
        return new FileTransferRepositoryMembersInjector(gsonProvider);
    }

    @Override
    public void injectMembers(FileTransferRepository instance) {
        // An explicit check, so a null instance fails with a clear message instead of at the
        // assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.gson = gsonProvider.get();
    }
}
