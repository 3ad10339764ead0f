/*
 * Turns ServiceModule.provideRxBus(), which hands back SoldaNix's own bus, into a Factory; the
 * component caches the result so injected objects and getRxBus() see one bus.
 */
package com.soldanix;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.jokubasdargis.rxbus.AndroidRxBus;

public final class RxBusFactory implements Factory<AndroidRxBus> {
    private final ServiceModule module;

    public RxBusFactory(ServiceModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public AndroidRxBus get() {
        return provideRxBus();
    }

    public AndroidRxBus provideRxBus() {
        // A null bus throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideRxBus(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AndroidRxBus> create(ServiceModule module) {
        return new RxBusFactory(module);
    }
}
