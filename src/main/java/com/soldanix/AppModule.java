/*
 * Builds the network objects for injection: a SoldaNixHttpClient made from a Context, then a
 * FileTransferRepository and a CustomerPropertiesUpdater that each take that client, plus the
 * SoldaNix session. With no scope annotation, each provision constructs new objects.
 */
package com.soldanix;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldanix.network.filetransport.FileTransferRepository;
import com.soldanix.system.SessionManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

/**
 * Модуль сетевых зависимостей
 */
@Module
public class AppModule {
    /**
     * Consumers must request the client with the same "context" name, as the two providers below
     * do, to be given this one.
     */
    @Named("context")
    @Provides
    @NonNull
    public SoldaNixHttpClient provideApiClient(Context context) {
        return new SoldaNixHttpClient(context);
    }

    @Provides
    @NonNull
    public FileTransferRepository provideFileTransporter(@Named("context") SoldaNixHttpClient httpClient) {
        return new FileTransferRepository(httpClient);
    }

    @Provides
    @NonNull
    public CustomerPropertiesUpdater provideAgent(SessionManager sessionManager, @Named("context") SoldaNixHttpClient httpClient) {
        return new CustomerPropertiesUpdater(sessionManager, httpClient);
    }

    @Provides
    @NonNull
    public SessionManager provideSession() {
        // Taken from the SoldaNix singleton on each request, not created here.
        return SoldaNix.getInstance().getSession();
    }
}
