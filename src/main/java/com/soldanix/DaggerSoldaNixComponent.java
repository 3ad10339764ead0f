/*
 * Implements SoldaNixComponent by wiring providers for the SDK's shared objects and member
 * injectors that copy those objects into @Inject fields. initialize() builds everything once, in
 * dependency order, from the modules held by the Builder, and each inject method just delegates to
 * its matching injector. Providers wrapped in DoubleCheck create their object on the first get()
 * and return that same instance afterwards, so one component holds one HTTP client, one bus, one
 * session, one message holder and one parser, among others. The Context comes from the
 * AppComponent, which the Builder requires.
 */
package com.soldanix;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.soldanix.managers.SocketIOManager;
import com.soldanix.managers.SocketIOManagerMembersInjector;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.managers.SoldaNixAppStatusManagerMembersInjector;
import com.soldanix.messaging.LiveChatSystemMessage;
import com.soldanix.messaging.LiveChatSystemMessageMembersInjector;
import com.soldanix.messaging.MessageHolder;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.messaging.MessagingActivityMembersInjector;
import com.soldanix.messaging.UserSettingsView;
import com.soldanix.messaging.UserSettingsViewMembersInjector;
import com.soldanix.network.filetransport.FileTask;
import com.soldanix.network.filetransport.FileTaskMembersInjector;
import com.soldanix.network.filetransport.FileTransferRepository;
import com.soldanix.network.filetransport.FileTransferRepositoryMembersInjector;
import com.soldanix.network.filetransport.FileTransportManager;
import com.soldanix.network.filetransport.FileTransportManagerMembersInjector;
import com.soldanix.system.SessionManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.jokubasdargis.rxbus.AndroidRxBus;

public final class DaggerSoldaNixComponent implements SoldaNixComponent {
    private Provider<MessageHolder> chatRepositoryProvider;
    private Provider<Context> contextProvider;
    /**
     * Injector fields hold no objects of their own; InjectableMembersInjector, for one, reads its
     * provider again on every injectMembers call, so caching lives only in the DoubleCheck-wrapped
     * providers.
     */
    private MembersInjector<MessagingActivity> messagingActivityInjector;
    private MembersInjector<ChatMessageParser> chatMessageParserInjector;
    private Provider<SoldaNixHttpClient> clientProvider;
    private MembersInjector<FileTransferRepository> fileTransferRepositoryInjector;
    private MembersInjector<LiveChatSystemMessage> liveChatSystemMessageInjector;
    private MembersInjector<FileTransportManager> fileTransportManagerInjector;
    private MembersInjector<SocketIOManager> socketIOManagerInjector;
    private Provider<SessionManager> sessionProvider;
    private Provider<SocketIOManager> managerProvider;
    private Provider<CustomerPropertiesUpdater> customerPropertiesUpdaterProvider;
    private MembersInjector<SendContentPresenter> sendContentPresenterInjector;
    private Provider<NotificationManager> notificationManagerProvider;
    private Provider<ChatMessageParser> chatControllerProvider;
    private Provider<FileTransferRepository> fileTransportProvider;
    private Provider<Gson> chatMessageGsonProvider;
    private MembersInjector<UserSettingsView> userSettingsViewInjector;
    private Provider<AndroidRxBus> rxBusProvider;
    private Provider<Gson> exposeGsonProvider;
    private MembersInjector<FileTask> fileTaskInjector;
    private MembersInjector<SoldaNixAppStatusManager> appStatusManagerInjector;
    private MembersInjector<ChatFragment> chatFragmentInjector;
    private MembersInjector<Injectable> injectableInjector;

    private DaggerSoldaNixComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // This Context factory is not cached: every get() asks the AppComponent again, which
        // returns its own DoubleCheck-held Context, and a null from it throws NullPointerException
        // with the message below.
        this.contextProvider =
                new Factory<Context>() {
                    private final AppComponent applicationComponent =
                            builder.applicationComponent;

                    @Override
                    public Context get() {
                        return provideContext();
                    }

                    public Context provideContext() {
                        return Preconditions.checkNotNull(
                                applicationComponent.getContext(),
                                "Cannot return null from a non-@Nullable component method");
                    }
                };
        // One HTTP client for this component. The file transport, the injectable, and the provider
        // behind customerPropertiesUpdaterProvider all share it.
        this.clientProvider =
                DoubleCheck.provider(
                        ProvideApiClientFactory.create(
                                builder.apiModule, contextProvider));
        // Built after clientProvider because create() captures the field's current value; the
        // cached file transporter therefore talks through the same SoldaNixHttpClient as
        // everything else here.
        this.fileTransportProvider =
                DoubleCheck.provider(
                        ProvideFileTransporterFactory.create(
                                builder.apiModule, clientProvider));
        // One NotificationManager per component, obtained from NotificationModule with the
        // AppComponent's Context.
        this.notificationManagerProvider =
                DoubleCheck.provider(
                        NotificationManagerFactory.create(
                                builder.notificationModule, contextProvider));
        // ServiceModule returns SoldaNix.getInstance().getBus(); DoubleCheck keeps the first bus
        // it receives, so injected objects and getRxBus() see that same object for the life of
        // this component.
        this.rxBusProvider =
                DoubleCheck.provider(RxBusFactory.create(builder.serviceModule));
        // The FileTask injector takes the four providers assigned above, which is why it comes
        // after them; referencing a field not yet assigned would pass null into create().
        this.fileTaskInjector =
                FileTaskMembersInjector.create(
                        fileTransportProvider,
                        contextProvider,
                        notificationManagerProvider,
                        rxBusProvider);
        // One SocketIOManager per component from AppManagerModule and the Context;
        // FileTransportManager and MessagingActivity injections both receive this same manager.
        this.managerProvider =
                DoubleCheck.provider(
                        ProvideAppManagerFactory.create(builder.chatModule, contextProvider));
        this.fileTransportManagerInjector =
                FileTransportManagerMembersInjector.create(
                        contextProvider, managerProvider);
        // One MessageHolder per component, so every MessagingActivity injected here works on the
        // same holder together with the shared manager and bus.
        this.chatRepositoryProvider =
                DoubleCheck.provider(ChatRepositoryFactory.create(builder.serviceModule));
        this.messagingActivityInjector =
                MessagingActivityMembersInjector.create(
                        chatRepositoryProvider, managerProvider, rxBusProvider);
        // Two separately cached Gson objects are kept: the chat_message one maps
        // ChatMessageContent subtypes and goes to ChatMessageParser and ChatFragment, while the
        // expose one handles only @Expose fields and goes to FileTransferRepository and
        // LiveChatSystemMessage.
        this.chatMessageGsonProvider =
                DoubleCheck.provider(
                        GsonModuleProvideChatMessageGsonFactory.create(builder.gsonModule));
        this.chatMessageParserInjector =
                ChatMessageParserMembersInjector.create(chatMessageGsonProvider);
        this.chatFragmentInjector =
                ChatFragmentMembersInjector.create(chatMessageGsonProvider);
        this.exposeGsonProvider =
                DoubleCheck.provider(
                        GsonModuleProvideExposeGsonFactory.create(builder.gsonModule));
        this.fileTransferRepositoryInjector =
                FileTransferRepositoryMembersInjector.create(exposeGsonProvider);
        // One ChatMessageParser per component, handed with the expose Gson to each
        // LiveChatSystemMessage injection.
        this.chatControllerProvider =
                DoubleCheck.provider(ChatControllerFactory.create(builder.serviceModule));
        this.liveChatSystemMessageInjector =
                LiveChatSystemMessageMembersInjector.create(
                        chatControllerProvider, exposeGsonProvider);
        // SocketIOManager and SendContentPresenter instances receive only the shared bus.
        this.socketIOManagerInjector = SocketIOManagerMembersInjector.create(rxBusProvider);
        this.sendContentPresenterInjector = SendContentPresenterInjector.create(rxBusProvider);
        // Must precede customerPropertiesUpdaterProvider, which takes it.
        this.sessionProvider =
                DoubleCheck.provider(ProvideSessionFactory.create(builder.apiModule));
        // The customer properties updater is built from the cached session and the shared HTTP
        // client; its single instance goes to both UserSettingsView and SoldaNixAppStatusManager
        // injections.
        this.customerPropertiesUpdaterProvider =
                DoubleCheck.provider(
                        ProvideAgentFactory.create(
                                builder.apiModule, sessionProvider, clientProvider));
        this.userSettingsViewInjector = UserSettingsViewMembersInjector.create(customerPropertiesUpdaterProvider);
        this.appStatusManagerInjector =
                SoldaNixAppStatusManagerMembersInjector.create(customerPropertiesUpdaterProvider);
        // Injectable calls inject(this) in its own constructor, so each new Injectable receives
        // the one cached SoldaNixHttpClient through this injector.
        this.injectableInjector = InjectableMembersInjector.create(clientProvider);
    }

    @Override
    public void inject(FileTask fileTask) {
        fileTaskInjector.injectMembers(fileTask);
    }

    @Override
    public void inject(FileTransportManager fileTransportManager) {
        fileTransportManagerInjector.injectMembers(fileTransportManager);
    }

    @Override
    public void inject(MessagingActivity activity) {
        messagingActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(ChatMessageParser chatMessageParser) {
        chatMessageParserInjector.injectMembers(chatMessageParser);
    }

    @Override
    public void inject(ChatFragment chatFragment) {
        chatFragmentInjector.injectMembers(chatFragment);
    }

    @Override
    public void inject(FileTransferRepository fileTransferRepository) {
        fileTransferRepositoryInjector.injectMembers(fileTransferRepository);
    }

    @Override
    public void inject(LiveChatSystemMessage message) {
        liveChatSystemMessageInjector.injectMembers(message);
    }

    @Override
    public void inject(SocketIOManager socketIOManager) {
        socketIOManagerInjector.injectMembers(socketIOManager);
    }

    @Override
    public void inject(SendContentPresenter sendContentPresenter) {
        sendContentPresenterInjector.injectMembers(sendContentPresenter);
    }

    @Override
    public void inject(UserSettingsView userSettingsView) {
        userSettingsViewInjector.injectMembers(userSettingsView);
    }

    @Override
    public void inject(SoldaNixAppStatusManager manager) {
        appStatusManagerInjector.injectMembers(manager);
    }

    @Override
    public void inject(Injectable injectable) {
        injectableInjector.injectMembers(injectable);
    }

    @Override
    public AndroidRxBus getRxBus() {
        return rxBusProvider.get();
    }

    /**
     * Collects the modules and the AppComponent; each setter rejects null at once through
     * checkNotNull, and build() supplies defaults for any module left unset.
     */
    public static final class Builder {
        private AppModule apiModule;
        private NotificationModule notificationModule;
        private ServiceModule serviceModule;
        private AppManagerModule chatModule;
        private GsonModule gsonModule;
        private AppComponent applicationComponent;

        private Builder() {}

        public SoldaNixComponent build() {
            // Unset modules get fresh default instances, since their constructors take no
            // arguments; only the AppComponent has no default.
            if (apiModule == null) {
                this.apiModule = new AppModule();
            }
            if (notificationModule == null) {
                this.notificationModule = new NotificationModule();
            }
            if (serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }
            if (chatModule == null) {
                this.chatModule = new AppManagerModule();
            }
            if (gsonModule == null) {
                this.gsonModule = new GsonModule();
            }
            // The AppComponent is the only source of Context, so building without it throws
            // IllegalStateException naming AppComponent.
            if (applicationComponent == null) {
                throw new IllegalStateException(
                        AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerSoldaNixComponent(this);
        }

        public Builder setGsonModule(GsonModule gsonModule) {
            this.gsonModule = Preconditions.checkNotNull(gsonModule);
            return this;
        }

        public Builder setNotificationModule(
                NotificationModule notificationModule) {
            this.notificationModule = Preconditions.checkNotNull(notificationModule);
            return this;
        }

        public Builder setServiceModule(ServiceModule serviceModule) {
            this.serviceModule = Preconditions.checkNotNull(serviceModule);
            return this;
        }

        public Builder setChatModule(AppManagerModule chatModule) {
            this.chatModule = Preconditions.checkNotNull(chatModule);
            return this;
        }

        public Builder setApiModule(AppModule apiModule) {
            this.apiModule = Preconditions.checkNotNull(apiModule);
            return this;
        }

        public Builder setApplicationComponent(
                AppComponent applicationComponent) {
            this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
            return this;
        }
    }
}
