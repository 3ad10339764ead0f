/*
 * Runs the live chat screen. Once the session initializes, it builds the message list, header,
 * user settings drawer and send bar from the messaging settings, opens a chat socket and
 * subscribes to bus events. Messages from the socket, the bus and local sends become
 * LiveChatMessage rows, added on the UI thread to the list the adapter reads. Each added row is
 * published on the bus and passed to the registered messaging callbacks. After each socket event
 * the list is written back into the injected message holder. onDestroy releases the socket, ends
 * all subscriptions and clears the stored messages.
 */
package com.soldanix.messaging;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.soldanix.BusEvents;
import com.soldanix.ChatHost;
import com.soldanix.MessageContentSink;
import com.soldanix.PendingContent;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SendContentPresenter;
import com.soldanix.SendContentView;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.activities.InitializationCallback;
import com.soldanix.activities.InitializationController;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.soldanix.callbacks.message.MessageEntity;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.data.model.message.TextMessageContent;
import com.soldanix.data.model.message.image.ImageMessageContent;
import com.soldanix.entities.MessageEntry;
import com.soldanix.gcm.SoldaNixGcmHandler;
import com.soldanix.managers.SessionCounter;
import com.soldanix.managers.SocketIOManager;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.messaging.entities.LiveChatMessage;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.models.CareSession;
import com.soldanix.network.filetransport.FileTransportService;
import com.soldanix.network.socket.ChatSocketManager;
import com.soldanix.network.socket.SocketIOClientListener;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves ChatHost by exposing itself as the activity, an RxPermissions instance and a readiness
 * test that is true only for a connected socket. Serves MessageContentSink by sending content over
 * the socket and echoing it as an outgoing row.
 */
public class MessagingActivity extends BaseSoldaNixActivity implements ChatHost, MessageContentSink {

    private static final String TAG = MessagingActivity.class.getSimpleName();

    /**
     * Supplies the starting list in onCreate. The socket listener stores the current list back
     * after every event, and onDestroy clears it.
     */
    @Inject
    MessageHolder chatMessageStore;
    /**
     * Hands out the chat socket keyed by this class, and reports connection changes to
     * subscribeSession. releaseSubscriptions releases the socket with the same key.
     */
    @Inject
    SocketIOManager chatSessionManager;
    /**
     * Used only to subscribe to CHAT_MESSAGE and CONNECTION_STATE. Every publish from this screen
     * goes through getBus instead.
     */
    @Inject
    AndroidRxBus rxBus;

    /**
     * Filled lazily by getBus from soldaNix, then reused.
     */
    @Deprecated
    private AndroidRxBus legacyRxBus;
    private LinearLayoutManager layoutManager;
    private Subscription sessionSubscription;
    private MessagingHelper chatHelper;
    private SocketIOClientListener socketListener;
    /**
     * Latest intent delivered through onNewIntent. getActiveIntent prefers it over the launch
     * intent.
     */
    private Intent pendingIntent;
    private SendContentPresenter sendContentPresenter;
    private SendContentView sendContentView;
    /**
     * Collects every subscription this screen makes so that onDestroy can end them with a single
     * unsubscribe.
     */
    private CompositeSubscription subscriptions;
    private RxPermissions rxPermissions;

    private RelativeLayout sendContainer;
    private RecyclerView messagesRecyclerView;

    //Messaging settings
    private MessageEntry messageEntry;
    private Set<SoldaNixMessagingCallbacks> messagingCallbacks;

    // Used to save the state of the list.
    private Parcelable savedRecyclerState;
    private UserSettingsView userSettingsDrawer;
    private SoldaNix soldaNix;
    private SoldaNixPreferences screenConfig;
    /**
     * The list the adapter is built over. Each add happens on the UI thread and is followed by
     * notifyItemInserted at size - 1, so adapter positions stay in step with the list.
     */
    private List<LiveChatMessage> liveChatMessages;
    private RecyclerView.Adapter chatAdapter;
    private SoldaNixMessagingSettings messagingSettings;
    /**
     * Null until initSocket runs and again after releaseSubscriptions, which is why the bus, send
     * and sink handlers check it.
     */
    private ChatSocketManager socketClient;
    private InitializationController sessionLoader;

    /**
     * inject(this) must run before chatMessageStore is read a few lines below. Views, send bar,
     * socket and bus subscriptions are built only after the loader reports initialization, and in
     * that order. setupSendContent wraps the sendContainer found in setupViews, and the bus
     * handlers add rows to the adapter that setupViews creates.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        soldaNix = SoldaNix.getInstance();
        soldaNix.getDependencyManager().getSoldaNixComponent().inject(this);
        SoldaNixUtils.setStatusBarColor(this,
            CareSession.getInstance().getAppSettings().getAppSettings()
                .getDefaults().getStatusBar().getColor());
        screenConfig = new SoldaNixPreferences(appContext);

        // liveChatMessages is always null on a fresh instance, so the rows shown start from
        // whatever the holder returns.
        if (liveChatMessages == null) {
            liveChatMessages = chatMessageStore.getMessages();
        }
        messagingSettings = SoldaNixUtils.loadInitData(appContext).getAppSettings().getMessagingSettings();
        messageEntry = messagingSettings.getMessageEntry();
        messagingCallbacks = SoldaNixCallbackManager.getInstance().getSoldaNixMessagingCallbacks();

        chatHelper = new MessagingHelper(MessagingActivity.this);
        sessionLoader = new InitializationController(this);
        // Tests sessionLoader.isInitialized() rather than the callback argument. If it is false,
        // nothing is set up and layoutManager stays null, which onSaveInstanceState checks for.
        sessionLoader.initialize(soldaNix.getSession(), new InitializationCallback() {
            @Override
            public void onInitResult(boolean initialized) {
                if (sessionLoader.isInitialized()) {
                    setupViews(savedInstanceState);
                    setupSendContent();
                    initSocket();
                    subscribeToBus();
                }
            }
        });
    }

    /**
     * Both handlers are added to the shared composite, so onDestroy ends them together with the
     * rest.
     */
    private void subscribeToBus() {
        // Content arriving on CHAT_MESSAGE is shown as an outgoing customer row, stamped with the
        // current time and marked as formatted. Null events are skipped.
        Subscription subscription = rxBus.subscribe(BusEvents.CHAT_MESSAGE, new Observer<ChatMessageContent>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable throwable) {
                PrettyLogger.error(" MessagingActivity-> Error: " + throwable.toString());
            }

            @Override
            public void onNext(ChatMessageContent message) {
                if (message != null) {
                    addContentMessage(message, MessagingHelper.getCurrentTimeString(), true, true);
                }
            }
        });
        // A true event while the socket is down reconnects it, and a false event disconnects it. A
        // true event while already connected does nothing. Events before initSocket, or after
        // releaseSubscriptions, are ignored because socketClient is null.
        Subscription connectionSubscription = rxBus.subscribe(BusEvents.CONNECTION_STATE, new Observer<Boolean>() {
            @Override
            public void onCompleted() {
                //nothing to do
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    PrettyLogger.error(" MessagingActivity -> Error: " + throwable.toString());
                }
            }

            @Override
            public void onNext(Boolean connected) {
                if (socketClient != null) {
                    // connect() runs on the computation scheduler rather than on the thread
                    // delivering the bus event. Only a lost connection disconnects the socket.
                    if (connected && !socketClient.isConnected()) {
                        Observable.just(socketClient)
                            .subscribeOn(Schedulers.computation())
                            .subscribe(new Action1<ChatSocketManager>() {
                                @Override
                                public void call(ChatSocketManager socketClient) {
                                    if (socketClient != null) {
                                        socketClient.connect();
                                    }
                                }
                            });
                    } else if (!connected) {
                        socketClient.disconnect();
                    }
                }
            }
        });
        getSubscriptions().add(subscription);
        getSubscriptions().add(connectionSubscription);
    }

    private void setupViews(final Bundle savedInstanceState) {
        // Must come first: every findViewById below, and in the later setup methods, depends on
        // this layout.
        setContentView(R.layout.uc_activity_live_chat);

        messagesRecyclerView = (RecyclerView) findViewById(R.id.uc_messagesRecyclerView);
        sendContainer = (RelativeLayout) findViewById(R.id.send_content_lyt);

        layoutManager = new LinearLayoutManager(appContext);
        // Stacking from the end keeps the newest messages at the bottom, so the view opens on the
        // latest rows.
        layoutManager.setStackFromEnd(true);
        // The bundle key must match the one written in onSaveInstanceState. The state is also kept
        // in savedRecyclerState so that onResume can apply it again once the list is attached.
        if (savedInstanceState != null) {
            // Restore previous list position
            savedRecyclerState = savedInstanceState.getParcelable("uc_live_chat_messages");
            layoutManager.onRestoreInstanceState(savedRecyclerState);
        }
        messagesRecyclerView.setLayoutManager(layoutManager);

        // Init the layout elements here.
        chatAdapter = new MessagingAdapter(this, liveChatMessages);

        // Init user settings view...
        userSettingsDrawer = new UserSettingsView(this, setupDrawer(screenConfig));
        //... and fill it in
        setupHeaderAndSettings();

        setupChatList();

        // Send greeting message to the customer...
        sendGreetingIfNeeded();

        // Init header
        setupHeader();

        //Init send bar
        setupSendBar();

        // Resets the shared session counter each time the chat views are built.
        SessionCounter.getInstance().reset();

        // Clears all previous MSG notifications when SoldaNix chat is started.
        SoldaNixGcmHandler.init(getApplicationContext()).clearMsgNotification();
    }

    /**
     * Returns null only when no config is given. When the settings button is hidden, the drawer is
     * still returned but locked closed, so it cannot be swiped open.
     */
    @Nullable
    private DrawerLayout setupDrawer(SoldaNixPreferences screenConfig) {
        if (screenConfig != null) {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.uc_messagingDrawerLayout);
            if (!screenConfig.shouldShowUserSettingsButton()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            return drawerLayout;
        }
        return null;
    }

    /**
     * The socket is requested under this class's key. The session subscription and the listener
     * are attached before connect(), so events from this connection attempt reach both.
     */
    private void initSocket() {
        socketClient = chatSessionManager.acquireSocket(this.getClass());
        subscribeSession();
        socketClient.setListener(getSocketListener());
        if (!socketClient.isConnected()) {
            socketClient.connect();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without setupViews (initialization failed) there is no list whose state to save.
        if (layoutManager == null) {
            return;
        }
        // Save list state
        savedRecyclerState = layoutManager.onSaveInstanceState();
        outState.putParcelable("uc_live_chat_messages", savedRecyclerState);
    }

    /**
     * Opens the settings drawer automatically when MessagingHelper.isEligible accepts the config
     * and the login state. It then reapplies the saved list position and sends any pending FAQ
     * feedback if the socket is already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (chatHelper != null && userSettingsDrawer != null) {
            if (MessagingHelper.isEligible(screenConfig, userSettingsDrawer.isCustomerLoggedIn())) {
                userSettingsDrawer.open();
            }
        }
        // Non-null only after setupViews restored state or onSaveInstanceState saved it. Both
        // paths require layoutManager, so it is set here.
        if (savedRecyclerState != null) {
            layoutManager.onRestoreInstanceState(savedRecyclerState);
        }

        // When the socket is not yet connected, the session subscription sends the feedback once
        // the connection comes up.
        if (socketClient != null && socketClient.isConnected()) {
            handleFaqFeedback(getActiveIntent());
        }
    }

    /**
     * onNewIntent never calls setIntent, so getIntent() keeps returning the launch intent. A newer
     * intent is used only through pendingIntent.
     */
    @Nullable
    private Intent getActiveIntent() {
        if (pendingIntent == null) {
            return getIntent();
        }
        return pendingIntent;
    }


    /**
     * Builds a view type 4 row with text and image URL but no timestamp, and skips the duplicate
     * check the other add methods make. Instead of publishing on the bus, it hands URL, text and
     * timestamp to chatHelper.publishAction.
     */
    private void addImageMessage(final String message, final String imageUrl, final String timestamp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (liveChatMessages == null) {
                        PrettyLogger.info(" MessagingActivity-> mLiveChatMessages is null ");
                        return;
                    }

                    LiveChatMessage liveChatMessage = new LiveChatMessage.Builder(4)
                        .message(message).imageUrl(imageUrl).build();
                    liveChatMessages.add(liveChatMessage);

                    chatAdapter.notifyItemInserted(liveChatMessages.size() - 1);

                    MessagingHelper.scrollTo(messagesRecyclerView, chatAdapter.getItemCount() - 1);
                    chatHelper.publishAction(messagingCallbacks, imageUrl, message, timestamp);
                }
            });
    }

    /**
     * Chooses the view type from the content type and direction, drops duplicates, then publishes
     * and calls back. The formatted flag is true for content sent locally and false for content
     * from the socket.
     */
    private void addContentMessage(final ChatMessageContent content, final String timestamp, final boolean outgoing, final boolean formatted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (liveChatMessages == null) {
                    PrettyLogger.info(" MessagingActivity-> mLiveChatMessages is null ");
                    return;
                }
                // -1 stays only when none of the four known content types match, and such content
                // is dropped below.
                int messageType = -1;
                MessageEntity.Type entityType = outgoing ? MessageEntity.Type.CUSTOMER : MessageEntity.Type.SUPPORTER;
                if (content.isType("image")) {
                    // Image and text rows have separate types per direction. For example, outgoing
                    // image gives 5, incoming text gives 1. Quick responses (7) and card decks (8)
                    // use one type for both directions.
                    messageType = outgoing ? 5 : 6;
                } else if (content.isType("text")) {
                    messageType = outgoing ? 0 : 1;
                } else if (content.isType("quickresponse")) {
                    messageType = 7;
                } else if (content.isType("carddeck")) {
                    messageType = 8;
                }

                if (messageType < 0) {
                    PrettyLogger.error(" MessagingActivity-> Wrong messageType. ");
                    return;
                }

                LiveChatMessage.Builder builder = new LiveChatMessage.Builder(messageType);
                // Only text content gets its text copied into the row; other types are rendered
                // from the attached content.
                if (content.isType("text")) {
                    builder.message(((TextMessageContent) content).getText());
                }
                LiveChatMessage liveChatMessage =
                    builder.setChatMessageContent(content).timestamp(timestamp).isTimestampFormatted(formatted).build();

                // An equal row already in the list means nothing is added, published or called
                // back for this content.
                if (liveChatMessages.contains(liveChatMessage)) {
                    // ignore message
                    return;
                }

                liveChatMessages.add(liveChatMessage);
                chatAdapter.notifyItemInserted(liveChatMessages.size() - 1);

                MessagingHelper.scrollTo(messagesRecyclerView, chatAdapter.getItemCount() - 1);

                try {
                    // The bus receives a clone, not the object held by the row. If cloning fails,
                    // only this event is skipped, and the row stays and callbacks still run.
                    getBus().publish(BusEvents.MESSAGE_PUBLISHED,
                        new MessageEntity(entityType,
                            content.getCaption(),
                            timestamp,
                            (ChatMessageContent) content.clone()));
                } catch (CloneNotSupportedException e) {
                    PrettyLogger.error(" MessagingActivity-> Error: " + e.toString());
                }

                // Outgoing content goes to onCustomerMessageReceived and incoming content to
                // onSupporterMessageReceived, both with the caption. Null entries in the set are
                // skipped.
                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    if (callbacks != null && outgoing) {
                        callbacks.onCustomerMessageReceived(content.getCaption(), timestamp);
                    } else if (callbacks != null) {
                        callbacks.onSupporterMessageReceived(content.getCaption(), timestamp);
                    }
                }
            }
        });
    }

    /**
     * Adds a system row of the given view type: 2 for agent joined, agent left and ticket closed,
     * and 3 for the greeting. It has no duplicate check and no timestamp on the row. It publishes
     * as SYSTEM and calls onSystemMessageReceived.
     */
    private void addTypedMessage(final String message,
                                 final int type,
                                 final String timestamp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (liveChatMessages == null) {
                    PrettyLogger.info(" MessagingActivity-> mLiveChatMessages is null ");
                    return;
                }

                LiveChatMessage liveChatMessage = new LiveChatMessage.Builder(type)
                    .message(message).build();

                liveChatMessages.add(liveChatMessage);

                chatAdapter.notifyItemInserted(liveChatMessages.size() - 1);

                MessagingHelper.scrollTo(messagesRecyclerView, chatAdapter.getItemCount() - 1);

                getBus().publish(BusEvents.MESSAGE_PUBLISHED,
                    new MessageEntity(MessageEntity.Type.SYSTEM, message, timestamp));

                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    if (callbacks != null) {
                        callbacks.onSystemMessageReceived(message, timestamp);
                    }
                }
            }
        });
    }

    /**
     * View type 0 row. formatted is true for text typed on this device and false for outgoing
     * echoes from the socket. An equal row already present stops everything, including publishing
     * and callbacks.
     */
    private void addCustomerMessage(final String message, final String timestamp, final boolean formatted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (liveChatMessages == null) {
                    PrettyLogger.info(" MessagingActivity-> mLiveChatMessages is null ");
                    return;
                }

                LiveChatMessage liveChatMessage = new LiveChatMessage.Builder(0)
                    .message(message).timestamp(timestamp).isTimestampFormatted(formatted).build();

                if (liveChatMessages.contains(liveChatMessage)) {
                    // ignore message
                    return;
                }

                liveChatMessages.add(liveChatMessage);

                chatAdapter.notifyItemInserted(liveChatMessages.size() - 1);

                MessagingHelper.scrollTo(messagesRecyclerView, chatAdapter.getItemCount() - 1);

                getBus().publish(BusEvents.MESSAGE_PUBLISHED,
                    new MessageEntity(MessageEntity.Type.CUSTOMER, message, timestamp));

                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    if (callbacks != null) {
                        callbacks.onCustomerMessageReceived(message, timestamp);
                    }
                }
            }
        });
    }

    /**
     * View type 1 row whose timestamp is always marked unformatted. It shares the same duplicate
     * rule as customer rows.
     */
    private void addSupporterMessage(final String message, final String timestamp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (liveChatMessages == null) {
                    PrettyLogger.info(" MessagingActivity-> mLiveChatMessages is null ");
                    return;
                }

                LiveChatMessage liveChatMessage = new LiveChatMessage.Builder(1)
                    .message(message).timestamp(timestamp).isTimestampFormatted(false).build();

                if (liveChatMessages.contains(liveChatMessage)) {
                    // ignore message
                    return;
                }

                liveChatMessages.add(liveChatMessage);

                chatAdapter.notifyItemInserted(liveChatMessages.size() - 1);

                MessagingHelper.scrollTo(messagesRecyclerView, chatAdapter.getItemCount() - 1);

                getBus().publish(BusEvents.MESSAGE_PUBLISHED,
                    new MessageEntity(MessageEntity.Type.SUPPORTER, message, timestamp));

                for (SoldaNixMessagingCallbacks callbacks : messagingCallbacks) {
                    if (callbacks != null) {
                        callbacks.onSupporterMessageReceived(message, timestamp);
                    }
                }
            }
        });
    }

    /**
     * The order of checks matters. Offline returns silently. A disconnected socket shows the
     * configured connection error, or uc_reconnect if none is set. Empty text returns without an
     * alert. Only then is the row added, the text sent, and the chat marked visited.
     */
    private void sendMessage(String message) {
        if (!SoldaNixUtils.isOnline(this)) {
            return;
        }

        // Tests only isConnected(), while the send-bar path in setupSendContent also requires
        // isReady().
        if (!socketClient.isConnected()) {
            chatHelper.showAlert(
                SoldaNixUtils.defaultIfEmpty(messagingSettings.getSocketConnectionError(),
                    getString(R.string.uc_reconnect)));

            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Message has been sent by customer. Add customer message.
        addCustomerMessage(message, MessagingHelper.getCurrentTimeString(), true);
        socketClient.sendText(message);
        markChatVisited();
    }

    /**
     * greetingShown is static, so it is shared by all instances of the screen. The greeting is added
     * once until the flag is cleared by onBackPressed or releaseSubscriptions.
     */
    private void sendGreetingIfNeeded() {
        // The greeting uses view type 3 and the configured greeting text, falling back to
        // uc_greeting when that is empty.
        if (!MessagingHelper.greetingShown) {
            addTypedMessage(
                SoldaNixUtils.defaultIfEmpty(messagingSettings.getGreeting().getGreetingMessage(),
                    getString(R.string.uc_greeting)),
                3,
                MessagingHelper.getCurrentTimeString());
            MessagingHelper.greetingShown = true;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the drawer width to the new screen size after a rotation or resize.
        if (userSettingsDrawer != null) {
            userSettingsDrawer.fitDrawerWidth();
        }
    }

    /**
     * Styles the settings drawer. Header colors come from the user settings header section and
     * field colors from each field's own section, each paired with the colors passed in.
     */
    private void setupHeaderAndSettings() {
        // Setup user settings header
        applyBackgroundAndText(
            findViewById(R.id.uc_settingsHeaderContainer),
            null,
            messagingSettings.getUserSettings().getUserSettingsHeader(),
            getResources().getColor(R.color.uc_colorPurple),
            Color.WHITE);

        // Setup user settings background
        applyBackgroundAndText(
            findViewById(R.id.uc_userSettingsScrollView),
            null,
            messagingSettings.getUserSettings(),
            Color.WHITE,
            Color.TRANSPARENT);

        // Setup user settings title
        applyTextStyle(
            (TextView) findViewById(R.id.uc_userSettingsTitle),
            messagingSettings.getUserSettings().getUserSettingsHeader(), Color.WHITE);

        // Setup user settings save button text
        applyTextStyle((TextView) findViewById(R.id.uc_userSettingsSaveTextView),
            messagingSettings.getUserSettings().getUserSettingsHeader(), Color.WHITE);

        // Setup user settings close button image url
        chatHelper.loadImage(
            (ImageView) findViewById(R.id.uc_userSettingsCloseImageView),
            messagingSettings.getUserSettings().getUserSettingsHeader()
                .getUserSettingsCloseButton()
                .getBackgroundImageUrl());

        // Setup First and Last Name
        applyTextStyle(
            (AppCompatEditText) findViewById(R.id.uc_first_name_editText),
            messagingSettings.getUserSettings().getFirstName(),
            getResources().getColor(R.color.uc_light_black));

        applyTextStyle(
            (AppCompatEditText) findViewById(R.id.uc_last_name_EditText),
            messagingSettings.getUserSettings().getLastName(),
            getResources().getColor(R.color.uc_light_black));

        // Setup email
        applyTextStyle(
            (AppCompatEditText) findViewById(R.id.uc_email_editText),
            messagingSettings.getUserSettings().getEmail(),
            getResources().getColor(R.color.uc_dark_green));
    }

    /**
     * The settings button is set up, and made visible, only when the config exists and asks for
     * it.
     */
    private void setupHeader() {
        setupTitleBar();

        if (screenConfig != null && screenConfig.shouldShowUserSettingsButton()) {
            setupUserSettingsButton();
        }
    }

    /**
     * Title text falls back to uc_messaging_title when none is configured. The back arrow calls
     * finish() directly, so unlike onBackPressed it leaves greetingShown set.
     */
    private void setupTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.uc_messagingTitleTextView);
        titleTextView.setText(
            SoldaNixUtils.defaultIfEmpty(messagingSettings.getHeader().getMessagingTitle(),
                getString(R.string.uc_messaging_title)));

        applyBackgroundAndText(
            findViewById(R.id.uc_messagingHeaderContainer),
            null,
            messagingSettings.getHeader(),
            getResources().getColor(R.color.uc_colorPurple),
            Color.WHITE);

        applyTextStyle(titleTextView, messagingSettings.getHeader(), Color.WHITE);

        ImageView buttonBack = (ImageView) findViewById(R.id.back_imgv);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The click handler is attached only when a drawer exists, but the button is made visible
     * either way.
     */
    private void setupUserSettingsButton() {
        ImageView settingsButton = (ImageView) findViewById(R.id.uc_userSettingsImageView);
        chatHelper.loadImage(settingsButton, messagingSettings.getHeader().getUserSettingsButton().getBackgroundImageUrl());

        if (userSettingsDrawer != null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Each open also resets the save label, using uc_button_save when none is
                        // configured, and shows the close button.
                        userSettingsDrawer.open();
                        userSettingsDrawer.setSaveText(
                                SoldaNixUtils.defaultIfEmpty(messagingSettings.getUserSettings().getSave(),
                                        getString(R.string.uc_button_save)));
                        userSettingsDrawer.showCloseButton();
                    }
                });
        }
        settingsButton.setVisibility(View.VISIBLE);
    }

    private void setupChatList() {
        // The adapter is set only if the view has none yet.
        if (messagesRecyclerView.getAdapter() == null) {
            messagesRecyclerView.setAdapter(chatAdapter);
        }
        applyBackgroundSettings(messagesRecyclerView,
                (ImageView) findViewById(R.id.uc_livechatContainerImageView),
                messagingSettings, Color.WHITE, Color.TRANSPARENT);
    }

    private void setupSendBar() {
        applyBackgroundAndText(sendContainer, null, messageEntry,
                Color.WHITE, getResources().getColor(R.color.uc_dark_green));
    }

    /**
     * Reads the input from sendContentPresenter, so it can run only after setupSendContent has
     * created the presenter.
     */
    private void setupSendHint() {
        sendContentPresenter.getMessageInput().setHint(
                SoldaNixUtils.defaultIfEmpty(messagingSettings.getNewMessage(),
                        getString(R.string.uc_prompt_message)));
        applyTextStyle(sendContentPresenter.getMessageInput(), messageEntry.getMessage(),
                getResources().getColor(R.color.uc_dark_green));
    }

    /**
     * Acts only when the intent carries both FAQ extras. The extras are removed after the send
     * attempt even if sendMessage returned early, so a later onResume or reconnect does not send
     * the same feedback again.
     */
    private void handleFaqFeedback(@NonNull final Intent intent) {
        if (intent != null &&
                intent.hasExtra("faq_item_feedback_text") &&
                intent.hasExtra("faq_item")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(chatHelper.buildFaqFeedbackMessage(intent,
                            messagingSettings.getFaq().getFaqTitleString()));
                    // Clear the handled feedback from the intent
                    intent.removeExtra("faq_item");
                    intent.removeExtra("faq_item_feedback_text");
                }
            });
        }
    }

    /**
     * With the drawer open, back only closes it. Otherwise the greeting flag is cleared so the
     * next chat screen greets again, and the activity goes back.
     */
    @Override
    public void onBackPressed() {
        if (userSettingsDrawer != null && userSettingsDrawer.isOpen()) {
            userSettingsDrawer.close();
        } else {
            MessagingHelper.greetingShown = false;
            super.onBackPressed();
        }
    }

    /**
     * Created once and reused, so repeated initSocket calls register the same listener.
     */
    private SocketIOClientListener getSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketIOClientListener() {
                // After a send, the list is stored and a refresh is published while the list has
                // at most three rows. For example, a greeting plus two messages is three rows and
                // still refreshes, while a fourth row does not.
                @Override
                public void messageSent(final LiveChatSystemMessage message) {
                    // Update the list of local messages (old and new messages).
                    chatMessageStore.setMessages(liveChatMessages);

                    // Publish a refresh event while the conversation is short.
                    if (liveChatMessages != null && liveChatMessages.size() <= 3 && message != null) {
                        notifyRefresh();
                    }
                }

                @Override
                public void newMessage(final LiveChatSystemMessage message) {

                    // Each case adds at most one row through the add methods, which post to the UI
                    // thread, so this can run on the socket's own thread.
                    switch (message.getType()) {

                        case LiveChatSystemMessage.TYPE_REGULAR_SYSTEM_MESSAGE:

                            // Outgoing regular messages are shown as customer rows with
                            // unformatted timestamps, and the rest as supporter rows.
                            if (message.isOutgoing()) {
                                addCustomerMessage(message.getText(), message.getTimestamp(), false);
                            } else {
                                addSupporterMessage(message.getText(), message.getTimestamp());

                            }
                            break;

                        case LiveChatSystemMessage.TYPE_BONUS_PRESENTED_MESSAGE:

                            // A bonus adds an image row and always publishes a refresh.
                            addImageMessage(message.getText(), message.getImageUrl(), message.getTimestamp());

                            notifyRefresh();
                            break;

                        case LiveChatSystemMessage.TYPE_AGENT_JOINED_MESSAGE:
                        case LiveChatSystemMessage.TYPE_AGENT_LEFT_MESSAGE:

                            // Add system message
                            addTypedMessage(message.getText(), 2, message.getTimestamp());
                            break;

                        // The socket conversation is reset before the closing notice is added and
                        // a refresh is published.
                        case LiveChatSystemMessage.TYPE_TICKET_CLOSED:
                            socketClient.resetConversation();
                            addTypedMessage(message.getText(), 2, message.getTimestamp());
                            notifyRefresh();
                            break;

                        case LiveChatSystemMessage.TYPE_CANNED_RESPONSE:

                            addSupporterMessage(message.getText(), message.getTimestamp());

                            break;

                        // Image and quick-response content are shown only when present and valid,
                        // with direction taken from the message.
                        case LiveChatSystemMessage.TYPE_IMAGE:
                        case LiveChatSystemMessage.TYPE_QUICKRESPONSE:
                            if ((message.getChatMessageContent() != null) && message.getChatMessageContent().isValid()) {
                                addContentMessage(message.getChatMessageContent(), message.getTimestamp(), message.isOutgoing(), false);
                            }
                            break;

                        case LiveChatSystemMessage.TYPE_CARDDECK:
                            if ((message.getChatMessageContent() != null) && message.getChatMessageContent().isValid()) {
                                addContentMessage(message.getChatMessageContent(), message.getTimestamp(), message.isOutgoing(), false);
                            }
                            break;
                        // Unlisted types add no row, but the list is still stored below.
                        default:
                    }

                    // Update the list of local messages (old and new messages).
                    chatMessageStore.setMessages(liveChatMessages);
                }
            };
        }
        return socketListener;
    }

    private void notifyRefresh() {
        // Published with a null payload, so subscribers react to the event alone.
        getBus().publish(BusEvents.REFRESH, null);
    }

    /**
     * Events are published through the bus taken from soldaNix, while subscriptions use the
     * injected rxBus.
     */
    @Deprecated
    private AndroidRxBus getBus() {
        if (legacyRxBus == null) {
            legacyRxBus = soldaNix.getBus();
        }
        return legacyRxBus;
    }

    /**
     * Whenever the socket reports connected, any FAQ feedback still in the active intent is sent.
     * The subscription is kept in a field as well, so releaseSubscriptions can end it before the
     * composite is unsubscribed.
     */
    private void subscribeSession() {
        if (chatSessionManager != null) {
            sessionSubscription = chatSessionManager.onConnectedChanged(new Action1<Boolean>() {
                @Override
                public void call(Boolean isConnected) {
                    if (isConnected) {
                        handleFaqFeedback(getActiveIntent());
                    }
                }
            });
            getSubscriptions().add(sessionSubscription);
        }
    }

    /**
     * Releases the socket under the class key used by initSocket. The greeting flag is cleared
     * only when a manager exists. socketClient is nulled so the bus and sink handlers stop using
     * it.
     */
    private void releaseSubscriptions() {
        if (sessionSubscription != null && !sessionSubscription.isUnsubscribed()) {
            sessionSubscription.unsubscribe();
        }
        if (chatSessionManager != null) {
            chatSessionManager.releaseSocket(this.getClass());
            MessagingHelper.greetingShown = false;
        }
        socketClient = null;
        sessionSubscription = null;
    }

    private void publishStopEvent() {
        getBus().publish(BusEvents.STOP_SESSION, null);
    }

    /**
     * A null intent is only logged, and the previous pending intent, if any, stays in use.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            PrettyLogger.info(" New intent is empty. ");
        } else {
            pendingIntent = intent;
        }
    }

    /**
     * Presenter and view are reused if they already exist, and the view wraps the sendContainer
     * found in setupViews. Each send event is checked for a valid model, an online device and a
     * connected, ready socket before it is handled.
     */
    private void setupSendContent() {
        if (sendContentPresenter == null) {
            sendContentPresenter = new SendContentPresenter(this);
        }
        if (sendContentView == null) {
            sendContentView = new SendContentView(sendContainer);
        }
        sendContentPresenter.attachView(sendContentView);
        Subscription subscription = sendContentPresenter.getSendEvents().subscribe(new Action1<PendingContent>() {
            @Override
            public void call(PendingContent pendingContent) {
                if (pendingContent != null && pendingContent.check()) {
                    if (!SoldaNixUtils.isOnline(MessagingActivity.this)) {
                        return;
                    }
                    // On this early return, and on the offline one above, reset() is skipped, so
                    // the typed input is kept.
                    if (!socketClient.isConnected() || !socketClient.isReady()) {
                        chatHelper.showAlert(
                                SoldaNixUtils.defaultIfEmpty(messagingSettings.getSocketConnectionError(),
                                        getString(R.string.uc_reconnect)));
                        return;
                    }
                    if (pendingContent.getButtonId() == -1) { // Send button has been pressed
                        sendMessage(pendingContent.getPrimaryText());
                    } else if (pendingContent.getButtonId() == R.id.image_attach_btn) {
                        // An image is not shown here. Its caption and temporary source go to
                        // FileTransportService, which is started with the local path taken from
                        // the secondary text.
                        ImageMessageContent content = new ImageMessageContent();
                        content.setCaption(pendingContent.getPrimaryText());
                        content.setTempSource(pendingContent.getSecondaryText());
                        FileTransportService.start(getApplicationContext(), pendingContent.getSecondaryText(), content);
                    }
                    // Runs for any button id that passed the checks, including ids other than send
                    // and image attach.
                    sendContentPresenter.reset();
                } else {
                    PrettyLogger.info(" MessagingActivity-> Wrong sendContentModel ");
                }
            }
        });
        getSubscriptions().add(subscription);
        // Whenever the input gains focus, the list scrolls to its last row, so the newest message
        // stays visible above the keyboard.
        Subscription focusSubscription = sendContentPresenter.getFocusChanges().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean focused) {
                if (focused) {
                    MessagingHelper.scrollTo(messagesRecyclerView, chatAdapter.getItemCount() - 1);
                }
            }
        });
        getSubscriptions().add(focusSubscription);

        setupSendButton();
        setupSendHint();
    }

    private void setupSendButton() {
        // Button text is set only when no send image is configured. For example, an empty image
        // URL gives the configured send text, or uc_action_send if that is empty too.
        if (TextUtils.isEmpty(messageEntry.getSend().getBackgroundImageUrl())) {
            sendContentPresenter.setButtonText(
                    SoldaNixUtils.defaultIfEmpty(messagingSettings.getSend(), getString(R.string.uc_action_send)));
        }

        applyEntityStyle(messageEntry.getSend(), sendContentPresenter.getSendButton(), 0, 0);
    }

    /**
     * Created lazily, so every add before onDestroy lands in one composite.
     */
    private CompositeSubscription getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        return subscriptions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1789 is forwarded, and only while a presenter exists.
        if (requestCode == 1789 && sendContentPresenter != null) {
            sendContentPresenter.onActivityResult(resultCode, data);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Created on first use with logging turned off, and kept until onDestroy clears it.
     */
    @Override
    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
            rxPermissions.setLogging(false);
        }
        return rxPermissions;
    }

    /**
     * Activity teardown. publishStopEvent must run before soldaNix is nulled below, because getBus
     * may need soldaNix to fetch the bus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is released first, so no handler can reach it while the rest is torn down.
        releaseSubscriptions();
        // Send event that the chat has been stopped
        publishStopEvent();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;
        if (chatMessageStore != null) {
            // Empties the holder that onCreate reads, so the stored messages are not kept after
            // this screen is destroyed.
            chatMessageStore.clearMessages();
        }
        if (sessionLoader != null) {
            sessionLoader.release();
        }
        if (sendContentPresenter != null) {
            // The presenter is detached from its view before the view is released below.
            sendContentPresenter.detachView();
        }
        sendContentPresenter = null;
        if (sendContentView != null) {
            sendContentView.release();
        }
        sendContentView = null;
        // release resources
        chatSessionManager = null;
        sessionLoader = null;
        chatHelper = null;
        chatMessageStore = null;
        messagingSettings = null;
        messagingCallbacks = null;
        savedRecyclerState = null;
        userSettingsDrawer = null;
        messageEntry = null;
        chatAdapter = null;
        liveChatMessages = null;
        socketListener = null;
        soldaNix = null;
        screenConfig = null;
        rxPermissions = null;
    }

    @Override
    public boolean isReady() {
        // False after releaseSubscriptions has nulled the socket, as well as while it is
        // disconnected.
        return socketClient != null && socketClient.isConnected();
    }

    /**
     * Content is sent over the socket first and then echoed as an outgoing, formatted row. Null
     * content or a missing socket is ignored.
     */
    @Override
    public void handleContent(@NonNull ChatMessageContent content) {
        if (socketClient != null && content != null) {
            socketClient.sendMessage(content);
            addContentMessage(content, MessagingHelper.getCurrentTimeString(), true, true);
            markChatVisited();
        }
    }

    /**
     * Sets the landing-page flag the first time a message is sent. The null checks let it return
     * quietly once onDestroy has cleared soldaNix.
     */
    private void markChatVisited() {
        if (soldaNix != null
            && soldaNix.getUcPreferences() != null
            && !soldaNix.getUcPreferences().isLandingPageCached()) {
            soldaNix.getUcPreferences().setLandingPageCached(true);
        }
    }
}
