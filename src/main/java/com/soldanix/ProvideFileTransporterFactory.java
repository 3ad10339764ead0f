/*
 * Produces FileTransferRepository instances: each create() takes a client from the
 * SoldaNixHttpClient provider and passes it to AppModule.provideFileTransporter, so whatever that
 * provider returns decides whether repositories share a client. get() simply delegates to
 * create().
 */
package com.soldanix;

import com.soldanix.network.filetransport.FileTransferRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideFileTransporterFactory implements Factory<FileTransferRepository> {
    private final AppModule module;

    private final Provider<SoldaNixHttpClient> httpClientProvider;

    public ProvideFileTransporterFactory(AppModule module, Provider<SoldaNixHttpClient> httpClientProvider) {
        assert module != null;
        this.module = module;
        assert httpClientProvider != null;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public FileTransferRepository get() {
        return create();
    }

    public FileTransferRepository create() {
        // The client is fetched before the module call; a null repository makes checkNotNull throw
        // NullPointerException.
        return Preconditions.checkNotNull(
                module.provideFileTransporter(httpClientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FileTransferRepository> create(AppModule module, Provider<SoldaNixHttpClient> httpClientProvider) {
        return new ProvideFileTransporterFactory(module, httpClientProvider);
    }
}
