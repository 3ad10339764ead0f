package com.soldanix.messaging;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.AppUtils;
import com.soldanix.ChatClient;
import com.soldanix.ChatStyle;
import com.soldanix.ConnectionListener;
import com.soldanix.ConversationLoadListener;
import com.soldanix.R;
import com.soldanix.SdkConfig;
import com.soldanix.SettingsStore;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.google.gson.Gson;
import com.soldanix.managers.ChatSessionManager;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.messaging.entities.ChatMessage;
import com.soldanix.messaging.entities.FaqEntity;
import com.soldanix.messaging.entities.MessagingStringsEntity;
import com.soldanix.tickets.TicketsFetcher;
import com.soldanix.views.MyTicketsButton;

import java.util.ArrayList;

/**
 * Live chat screen. It shows messages from MessageStore, styles its views from the cached
 * "init_device" config, and turns ChatClient events into list entries.
 */
public class MessagingActivity extends BaseSoldaNixActivity implements ConversationLoadListener, ConnectionListener {

    private static final String TAG = MessagingActivity.class.getSimpleName();
    private SettingsStore storage;
    private RecyclerView messagesRecyclerView;
    private EditText messageEditText;
    private Button sendButton;
    private ChatClient chatClient;
    private RecyclerView.Adapter adapter;

    private LinearLayoutManager layoutManager;
    private ArrayList<ChatMessage> messages;
    private MessageStore messageStore;
    private MessagingHelper uiHelper;
    private MessagingStringsEntity appConfig;
    private ChatStyle chatConfig;
    private UserSettingsDrawer drawer;
    private SoldaNixMessagingCallbacks messagingCallbacks;
    private Parcelable savedListState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_live_chat);
        context = getApplicationContext();

        messageStore = MessageStore.getInstance();
        // Filled from the MessageStore singleton only while the field is still null.
        if (messages == null) messages = messageStore.getMessages();

        storage = new SettingsStore(context);
        // With no cached string, this falls back to the SdkConfig already in memory (see
        // loadConfig).
        appConfig = loadConfig(storage.getString("init_device"));
        chatConfig = appConfig.getEntry();
        messagingCallbacks = SoldaNixCallbackManager.getInstance().getMessagingCallbacks();
        uiHelper = new MessagingHelper(this);
        drawer = new UserSettingsDrawer(this, findViewById(R.id.uc_messagingDrawerLayout));
        ChatSessionManager.getInstance().start();
        messagesRecyclerView = (RecyclerView) findViewById(R.id.uc_messagesRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest message in view.
        layoutManager.setStackFromEnd(true);

        // Restores the scroll state saved under "uc_live_chat_messages". onResume applies it again
        // after setupViews.
        if (savedInstanceState != null) {
            savedListState = savedInstanceState.getParcelable("uc_live_chat_messages");
            layoutManager.onRestoreInstanceState(savedListState);
        }

        messagesRecyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this, messages);
        // This activity is passed as the context and as both the conversation and connection
        // listener.
        chatClient = ChatClient.create(this, this, this);

        if (!chatClient.isConnected()) {
            chatClient.connect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        savedListState = layoutManager.onSaveInstanceState();
        outState.putParcelable("uc_live_chat_messages", savedListState);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Views are set up again on every onStart, so each setup step must tolerate repeat calls.
        setupViews();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // showTimestamps is a static flag. It is used once here, and onStop sets it back to true
        // when the chat finishes.
        if (MessagingHelper.showTimestamps && drawer != null) {

            uiHelper.runWhenOnline(drawer);
            MessagingHelper.showTimestamps = false;
        }

        if (savedListState != null) {
            layoutManager.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Teardown runs only when the activity is finishing and still connected. A configuration
        // change keeps the connection and the message log.
        if (chatClient.isConnected() && isFinishing()) {

            chatClient.disconnect();
            chatClient = null;

            // Resets the static session state so the next chat starts with an empty log, a fresh
            // greeting and FAQ sending allowed again.
            messageStore.getMessages().clear();
            MessagingHelper.showTimestamps = true;
            MessagingHelper.logEnabled = false;
            storage.setMessagingFaqWasSent(false);
            new TicketsFetcher(this).setTicketsListener(MyTicketsButton.instance);
        }
    }

    /**
     * Order matters: the adapter is attached before showGreeting adds a message, and sendButton
     * exists before setupMessageInput's watcher calls setSendEnabled.
     */
    private void setupViews() {

        setupSettingsViews();
        setupMessageList();
        showGreeting();
        setupHeader();
        setupSendButton();
        setupMessageInput();
        setupChatEntry();
    }

    private void addAgentMessage(final String message, final String timestamp) {


        // List and adapter changes are posted to the UI thread, because RecyclerView must be
        // updated there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Builder types used here: 2 for agent messages, 0 for customer, 1 for supporter.
                // System messages pass their own type.
                ChatMessage chatMessage = new ChatMessage.Builder(2)
                        .setText(message).setTimestamp(timestamp).build();

                messages.add(chatMessage);
                adapter.notifyItemInserted(messages.size() - 1);
                uiHelper.scrollTo(messagesRecyclerView, adapter.getItemCount() - 1);
                uiHelper.notifyActionMessage(messagingCallbacks, timestamp, message);
            }
        });
    }

    private void addSystemMessage(final String message, final int type) {


        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ChatMessage chatMessage = new ChatMessage.Builder(type).setText(message).build();
                messages.add(chatMessage);
                adapter.notifyItemInserted(messages.size() - 1);
                uiHelper.scrollTo(messagesRecyclerView, adapter.getItemCount() - 1);

                if (messagingCallbacks != null) {
                    messagingCallbacks.onSystemMessageReceived(message);
                }
            }
        });
    }

    private void addCustomerMessage(final String message, final String timestamp, final boolean isRead) {


        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ChatMessage chatMessage = new ChatMessage.Builder(0)
                        .setText(message).setSender(timestamp).setRead(isRead).build();

                // Messages equal to one already in the list, as ChatMessage.equals decides, are
                // dropped without a notify.
                if (messages.contains(chatMessage)) return;
                messages.add(chatMessage);
                adapter.notifyItemInserted(messages.size() - 1);
                uiHelper.scrollTo(messagesRecyclerView, adapter.getItemCount() - 1);
            }
        });
    }

    private void addSupporterMessage(final String message, final String timestamp) {


        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ChatMessage chatMessage = new ChatMessage.Builder(1)
                        .setText(message).setSender(timestamp).setRead(false).build();

                if (messages.contains(chatMessage)) return;
                messages.add(chatMessage);
                adapter.notifyItemInserted(messages.size() - 1);
                uiHelper.scrollTo(messagesRecyclerView, adapter.getItemCount() - 1);
                if (messagingCallbacks != null) messagingCallbacks.onSupporterMessageReceived(message);
            }
        });
    }

    private void sendMessage(String message) {

        // Checks run in order: network, then socket, then empty text. Empty text only refocuses
        // the field and sends nothing.
        if (!AppUtils.isNetworkConnected(context)) {

            showNoConnectionDialog();
            return;
        }

        if (!chatClient.isConnected()) {

            uiHelper.showReconnectDialog(appConfig.getSocketConnectionError());
            return;
        }

        if (TextUtils.isEmpty(message)) {

            messageEditText.requestFocus();
            return;
        }

        // The field is cleared and the message shown as read before it goes to the socket.
        messageEditText.setText("");
        addCustomerMessage(message, uiHelper.currentTimestamp(), true);
        chatClient.send(message);
    }

    @Override
    public void onChatEvent(FaqEntity data) {

        // Any chat event saves the current list.
        messageStore.saveMessages(messages);
    }

    @Override
    public void onChatMessage(FaqEntity data) {

        // Positions not listed add nothing, but the list is still saved below.
        switch (data.getPosition()) {
            case 0:

                // Subtitle "customer" marks the user's own messages. The description carries the
                // timestamp.
                if (data.getSubtitle().equals("customer")) {
                    addCustomerMessage(data.getTitle(), data.getDescription(), false);
                } else {
                    addSupporterMessage(data.getTitle(), data.getDescription());
                }

                break;
            case 1:
                // For agent messages the timestamp comes from the link field.
                addAgentMessage(data.getTitle(), data.getLink());
                break;
            case 2:
            case 3:
                addSystemMessage(data.getTitle(), 2);
                break;
            case 6:
                // Position 6 resets the client before the system message is shown.
                chatClient.reset();
                addSystemMessage(data.getTitle(), 2);
                break;
            case 7:
                addSupporterMessage(data.getTitle(), data.getDescription());
                break;
        }

        messageStore.saveMessages(messages);
    }

    private void showGreeting() {

        // logEnabled is static and set once the greeting has been shown, so repeated onStart calls
        // add it only once. Back press and onStop clear it.
        if (!MessagingHelper.logEnabled) {

            addSystemMessage(AppUtils.defaultIfEmpty(appConfig.getGreetingStyle().getGreetingText(), getString(R.string.uc_greeting)), 3);
            MessagingHelper.logEnabled = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (drawer != null) {
            drawer.fitToScreen();
        }
    }

    // STYLE VIEWS

    private void setupSettingsViews() {

        applyBackgroundAndText(findViewById(R.id.uc_settingsHeaderContainer),
                null,
                appConfig.getSettings().getTitleStyle(),
                getResources().getColor(R.color.uc_colorPurple),
                Color.WHITE);

        applyBackgroundAndText(findViewById(R.id.uc_userSettingsScrollView),
                null,
                appConfig.getSettings(),
                Color.WHITE,
                0);

        applyTextStyleToView((TextView) findViewById(R.id.uc_userSettingsTitle),
                appConfig.getSettings().getTitleStyle(),
                Color.WHITE);

        applyTextStyleToView((TextView) findViewById(R.id.uc_userSettingsSaveTextView),
                appConfig.getSettings().getTitleStyle(),
                Color.WHITE);

        uiHelper.loadImage((ImageView) findViewById(R.id.uc_userSettingsCloseImageView),
                appConfig.getSettings().getTitleStyle().getImageStyle().getImageUrl());

        applyTextStyleToView((AppCompatEditText) findViewById(R.id.uc_first_name_editText),
                appConfig.getSettings().getFirstNameStyle(),
                getResources().getColor(R.color.uc_light_black));

        applyTextStyleToView((AppCompatEditText) findViewById(R.id.uc_last_name_EditText),
                appConfig.getSettings().getLastNameStyle(),
                getResources().getColor(R.color.uc_light_black));

        applyTextStyleToView((AppCompatEditText) findViewById(R.id.uc_email_editText),
                appConfig.getSettings().getEmailStyle(),
                getResources().getColor(R.color.uc_dark_green));
    }

    private void setupHeader() {

        setupTitle();
        setupSettingsButton();
    }

    private void setupTitle() {

        TextView title = (TextView) findViewById(R.id.uc_messagingTitleTextView);
        title.setText(AppUtils.defaultIfEmpty(appConfig.getHeader().getTitle(), getString(R.string.uc_messaging_title)));

        applyBackgroundAndText(findViewById(R.id.uc_messagingHeaderContainer),
                null,
                appConfig.getHeader(),
                getResources().getColor(R.color.uc_colorPurple),
                Color.WHITE);

        applyTextStyleToView(title, appConfig.getHeader(), Color.WHITE);
    }

    private void setupSettingsButton() {

        ImageView userSettings = (ImageView) findViewById(R.id.uc_userSettingsImageView);

        uiHelper.loadImage(userSettings, appConfig.getHeader().getImageStyle().getImageUrl());
        userSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawer.open();
                drawer.setSaveText(AppUtils.defaultIfEmpty(appConfig.getSettings().getSaveText(), getString(R.string.uc_button_save)));
                drawer.showCloseButton();
            }
        });
    }

    private void setupMessageList() {

        // The adapter is attached only the first time, since this runs on every onStart.
        if (messagesRecyclerView.getAdapter() == null) {
            messagesRecyclerView.setAdapter(adapter);
        }

        applyBackground(messagesRecyclerView, (ImageView) findViewById(R.id.uc_livechatContainerImageView), appConfig, Color.WHITE, 0);
    }

    private void setupChatEntry() {

        applyBackgroundAndText(findViewById(R.id.uc_chatEntryLayout),
                null,
                chatConfig,
                Color.WHITE,
                getResources().getColor(R.color.uc_dark_green));
    }

    private void setupMessageInput() {

        messageEditText = (EditText) findViewById(R.id.uc_messagesEditText);

        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The custom send action and IME_NULL, which an Enter key press reports, both
                // send.
                if (actionId == R.id.uc_send || actionId == EditorInfo.IME_NULL) {

                    sendMessage(messageEditText.getText().toString().trim());
                    return true;
                }

                return false;
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The send button is dimmed to half alpha and disabled while the field is empty.
                // Whitespace-only text enables it, but trimming in sendMessage then treats it as
                // empty.
                if (TextUtils.isEmpty(s)) {
                    setSendEnabled(0.5f, false);
                } else {
                    setSendEnabled(1.0f, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    uiHelper.scrollTo(messagesRecyclerView, adapter.getItemCount() - 1);
                }
            }
        });

        messageEditText.setHint(AppUtils.defaultIfEmpty(appConfig.getNewMessage(), getString(R.string.uc_prompt_message)));
        applyTextStyleToView(messageEditText, chatConfig.getInputStyle(), getResources().getColor(R.color.uc_dark_green));
    }

    private void setSendEnabled(float alpha, boolean enabled) {

        sendButton.setAlpha(alpha);
        sendButton.setEnabled(enabled);
    }

    private void setupSendButton() {

        sendButton = (Button) findViewById(R.id.uc_send_button);
        // Starts disabled because the input is empty until the user types.
        setSendEnabled(0.5f, false);

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                sendMessage(messageEditText.getText().toString().trim());
            }
        });

        sendButton.setText(AppUtils.defaultIfEmpty(appConfig.getSend(), getString(R.string.uc_action_send)));
        applyTextStyle(chatConfig.getSendStyle(), sendButton, 0, 0);
    }

    @Override
    public void onConversationLoaded() {

        final Intent intent = getIntent();
        if (intent == null) return;

        // Forward FAQ feedback to the chat once per session
        boolean fromFaqItem = intent.hasExtra("faq_item_feedback_text")
                && intent.hasExtra("faq_item")
                && !storage.isMessagingFaqWasSent();

        if (fromFaqItem) {

            // Posted to the UI thread because sendMessage touches views. The sent flag is set even
            // when sendMessage returned early.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {


                    String message = uiHelper.buildFaqFeedbackText(intent, appConfig.getFaq().getTitle());
                    sendMessage(message);
                    storage.setMessagingFaqWasSent(true);
                }

            });
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. Otherwise it resets the greeting and FAQ flags before
        // leaving.
        if (drawer != null && drawer.isOpen()) {

            drawer.close();
        } else {

            MessagingHelper.logEnabled = false;
            storage.setMessagingFaqWasSent(false);
            super.onBackPressed();
        }
    }

    /**
     * Parses the cached string into the global SdkConfig. Empty or invalid input keeps the
     * previous SdkConfig, which must then already be set.
     */
    private MessagingStringsEntity loadConfig(String responseString) {

        if (!TextUtils.isEmpty(responseString)) {

            try {
                Gson gson = new Gson();
                SdkConfig config = gson.fromJson(responseString, SdkConfig.class);
                SdkConfig.setConfig(config);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "Parse exception = " + e.getMessage());
            }
        }

        MessagingStringsEntity messagingConfig = SdkConfig.getConfig().getMessaging().getStrings().getEntity();

        return messagingConfig;
    }
}
