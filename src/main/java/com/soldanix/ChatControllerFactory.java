/*
 * Supplies ChatMessageParser objects by forwarding each get() to
 * ServiceModule.provideChatController(), so every call yields a fresh parser;
 * DaggerSoldaNixComponent wraps this factory in DoubleCheck to keep one parser per component.
 */
package com.soldanix;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatControllerFactory
        implements Factory<ChatMessageParser> {
    private final ServiceModule module;

    public ChatControllerFactory(ServiceModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public ChatMessageParser get() {
        return provideChatController();
    }

    public ChatMessageParser provideChatController() {
        // A null from the module throws NullPointerException with this message rather than
        // reaching a caller.
        return Preconditions.checkNotNull(
                module.provideChatController(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ChatMessageParser>
    create(ServiceModule module) {
        return new ChatControllerFactory(module);
    }
}
