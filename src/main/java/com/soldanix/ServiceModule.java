package com.soldanix;

import android.support.annotation.NonNull;

import com.soldanix.messaging.MessageHolder;

import dagger.Module;
import dagger.Provides;

import net.jokubasdargis.rxbus.AndroidRxBus;

/**
 * Each provider method returns a new object per call. Sharing comes only from the DoubleCheck
 * wrappers in the component.
 */
@Module
public class ServiceModule {

    @Provides
    @NonNull
    public MessageHolder provideChatRepository() {
        return new MessageHolder();
    }

    @Provides
    @NonNull
    public ChatMessageParser provideChatController() {
        return new ChatMessageParser();
    }

    @Provides
    @NonNull
    public AndroidRxBus provideRxBus() {
        // The one bus of the SDK, so injected users and SoldaNix.getBus() users hear each other.
        return SoldaNix.getInstance().getBus();
    }
}
