/*
 * Declares the SDK component, which needs an AppComponent for its Context and draws the remaining
 * objects from five modules. Each inject method fills the @Inject fields of an object built
 * elsewhere, so an instance has no dependencies until the matching method is called on it;
 * Injectable does this in its own constructor. getRxBus() hands out the same bus that injected
 * objects receive.
 */
package com.soldanix;

import com.soldanix.managers.SocketIOManager;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.messaging.LiveChatSystemMessage;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.messaging.UserSettingsView;
import com.soldanix.network.filetransport.FileTask;
import com.soldanix.network.filetransport.FileTransferRepository;
import com.soldanix.network.filetransport.FileTransportManager;

import dagger.Component;

import net.jokubasdargis.rxbus.AndroidRxBus;

@Component(
        dependencies = AppComponent.class,
        modules = {
                GsonModule.class,
                NotificationModule.class,
                ServiceModule.class,
                AppManagerModule.class,
                AppModule.class,
        })
public interface SoldaNixComponent {
    void inject(FileTask fileTask);

    void inject(FileTransportManager fileTransportManager);

    void inject(MessagingActivity activity);

    void inject(ChatMessageParser chatMessageParser);

    void inject(ChatFragment chatFragment);

    void inject(FileTransferRepository fileTransferRepository);

    void inject(LiveChatSystemMessage message);

    void inject(SocketIOManager socketIOManager);

    void inject(SendContentPresenter sendContentPresenter);

    void inject(UserSettingsView userSettingsView);

    void inject(SoldaNixAppStatusManager manager);

    void inject(Injectable injectable);

    AndroidRxBus getRxBus();
}
