/*
 * Supplies MessageHolder objects by forwarding each get() to
 * ServiceModule.provideChatRepository(); the component caches the first result through
 * DoubleCheck, so all MessagingActivity injections from one component share one holder.
 */
package com.soldanix;

import com.soldanix.messaging.MessageHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatRepositoryFactory
        implements Factory<MessageHolder> {
    private final ServiceModule module;

    public ChatRepositoryFactory(ServiceModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MessageHolder get() {
        return provideChatRepository();
    }

    public MessageHolder provideChatRepository() {
        // Fails fast with NullPointerException if the module returns null, keeping the non-null
        // contract of the provided type.
        return Preconditions.checkNotNull(
                module.provideChatRepository(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MessageHolder>
    create(ServiceModule module) {
        return new ChatRepositoryFactory(module);
    }
}
