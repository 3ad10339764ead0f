/*
 * Supplies the SessionManager by calling AppModule.provideSession on every get(), so each
 * injection sees the session the SoldaNix singleton holds at that moment.
 */
package com.soldanix;

import com.soldanix.system.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Takes no providers, because the session comes from the SoldaNix singleton.
 */
public final class ProvideSessionFactory implements Factory<SessionManager> {
    private final AppModule module;

    public ProvideSessionFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SessionManager get() {
        return create();
    }

    public SessionManager create() {
        // If getSession() returns null, checkNotNull throws NullPointerException rather than
        // injecting null.
        return Preconditions.checkNotNull(
                module.provideSession(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SessionManager> create(AppModule module) {
        return new ProvideSessionFactory(module);
    }
}
