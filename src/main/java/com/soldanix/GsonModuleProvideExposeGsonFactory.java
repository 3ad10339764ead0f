/*
 * Adapts GsonModule.provideExposeGson() so each get() returns a new Gson that handles only @Expose
 * fields; the component caches the first one through DoubleCheck and shares it with
 * FileTransferRepository and LiveChatSystemMessage.
 */
package com.soldanix;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonModuleProvideExposeGsonFactory
        implements Factory<Gson> {
    private final GsonModule module;

    public GsonModuleProvideExposeGsonFactory(
            GsonModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Gson get() {
        return provideExposeGson();
    }

    public Gson provideExposeGson() {
        return Preconditions.checkNotNull(
                module.provideExposeGson(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(GsonModule module) {
        return new GsonModuleProvideExposeGsonFactory(module);
    }
}
