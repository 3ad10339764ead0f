/*
 * Adapts GsonModule.provideChatMessageGson() to dagger's Factory so each get() builds a fresh
 * subtype-aware Gson; DaggerSoldaNixComponent wraps it in DoubleCheck, leaving one instance for
 * ChatMessageParser and ChatFragment injections.
 */
package com.soldanix;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonModuleProvideChatMessageGsonFactory
        implements Factory<Gson> {
    private final GsonModule module;

    public GsonModuleProvideChatMessageGsonFactory(
            GsonModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Gson get() {
        return provideChatMessageGson();
    }

    public Gson provideChatMessageGson() {
        // A null result throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideChatMessageGson(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(GsonModule module) {
        return new GsonModuleProvideChatMessageGsonFactory(module);
    }
}
