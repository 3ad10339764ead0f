/*
 * Implements AppComponent by resolving the Context from the ContextModule given to the builder.
 * build() refuses to run without that module, and the context provider is wrapped in DoubleCheck
 * so the module is asked once and the same Context is returned to every caller.
 */
package com.soldanix;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    private Provider<Context> contextProvider;

    private DaggerAppComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.contextProvider =
                DoubleCheck.provider(
                        ContextModuleProvideContextFactory.create(builder.appModule));
    }

    @Override
    public Context getContext() {
        return contextProvider.get();
    }

    public static final class Builder {
        private ContextModule appModule;

        private Builder() {}

        public AppComponent build() {
            // Without the module there is no source for the Context, so construction stops here
            // with the module's class name in the message.
            if (appModule == null) {
                throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder setAppModule(ContextModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
