/*
 * Runs one chat conversation over a socket client. On connect it asks the server to continue the
 * last conversation, replays the returned messages to the listener, sends one read receipt for
 * incoming unread messages, then notifies the connected listener and sets ready. Outgoing content
 * goes out as a chat initiation when no conversation id is known, and otherwise as a plain
 * message; each server acknowledgement reports the message as sent. The conversation id is shared
 * state: the history reply and the initiation acknowledgement set it, and resetConversation clears
 * it. Pushed "new_messages" events are forwarded to the listener.
 */
package com.soldanix.network.socket;

import android.support.annotation.Nullable;
import android.util.Log;

import com.soldanix.ChatFragment;
import com.soldanix.ChatInitPayload;
import com.soldanix.ConversationLoadListener;
import com.soldanix.PrettyLogger;
import com.soldanix.SendMessagePayload;
import com.soldanix.SoldaNix;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.data.model.message.TextMessageContent;
import com.soldanix.messaging.LiveChatSystemMessage;
import com.soldanix.system.PreferenceStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocketHandler implements SocketEventHandler {

    private static final String LOG_TAG = "SoldaNix." + ChatSocketHandler.class.getSimpleName();
    /**
     * Becomes true only after a non-null history reply has been handled without a JSON error.
     * reset clears it.
     */
    private boolean ready;
    /**
     * Null, empty or the literal text "null" all mean no conversation exists yet, so the next send
     * initiates a chat.
     */
    private String conversationId;
    /**
     * After reset this is null, so every send returns early and history loading does nothing.
     */
    private SocketIOClient socketClient;
    private final SoldaNix soldaNix;
    @Nullable
    private ConversationLoadListener connectedListener;
    @Nullable
    private SocketIOClientListener listener;

    /**
     * Either listener may be null; every callback checks it before use.
     */
    public ChatSocketHandler(SocketIOClient client, @Nullable SocketIOClientListener listener, @Nullable ConversationLoadListener connectedListener) {
        this.socketClient = client;
        this.listener = listener;
        this.connectedListener = connectedListener;
        soldaNix = SoldaNix.getInstance();
    }

    @Override
    public void onJsonEvent(JSONObject json, AckCallback ack) {

    }

    @Override
    public void onEvent(String event, AckCallback ack) {

    }

    @Override
    public void onError(SocketIOException socketIOException) {
        // Errors are only printed; ready and the conversation id keep their values.
        socketIOException.printStackTrace();
    }

    @Override
    public void reset() {
        // conversationId is not cleared here, so a handler that gets a client again would keep the
        // old conversation.
        ready = false;
        listener = null;
        connectedListener = null;
        socketClient = null;
    }

    @Override
    public void onConnected() {
        // Runs on every connection, but emits only when the client reports ready.
        loadConversationHistory();
    }

    @Override
    public void onSocketEvent(String eventName, AckCallback ack, Object... args) {
        // Event names other than "new_messages" are ignored.
        if (eventName.equals("new_messages")) {
            handleNewMessages(args);
        }
    }

    /**
     * An empty id list sends nothing, so a history with no unread incoming messages needs no round
     * trip; otherwise the body is {"items": [ids]} and the acknowledgement is only logged.
     */
    private void markMessagesAsRead(final List<Long> messageIds) {
        if (socketClient != null && socketClient.isReady() && !messageIds.isEmpty()) {
            // The credentials map handed to ChatFragment stays empty.
            HashMap<String, String> credentials = new HashMap<>();

            Map<String, Object> body = new HashMap<>();
            body.put("items", messageIds);

            ChatFragment chatFragment = new ChatFragment(credentials, body);

            socketClient.emit("mark_messages_as_read", new AckCallback() {
                @Override
                public void onAck(Object... args) {
                    // Mark messages as read.
                    Log.i(LOG_TAG, "mark messages as read");
                }
            }, chatFragment.toJson());
        }
    }

    private void loadConversationHistory(){
        if (socketClient != null && socketClient.isReady()){
            socketClient.emit("continue_last_conversation", new AckCallback() {
                @Override
                public void onAck(Object... args) {
                    try {
                        JSONObject jsonResult = (JSONObject)args[0];
                        if(jsonResult != null) {
                            PrettyLogger.debug(" SocketIo message history: " + jsonResult.toString(), new Object[0]);
                        } else {
                            // No answer: as with a JSON error, ready stays false.
                            return;
                        }

                        // A missing "result" key throws JSONException, which skips the connected
                        // listener and leaves ready false.
                        jsonResult = jsonResult.getJSONObject("result");
                        // optString gives "" for a missing key, and the check also rejects the
                        // text "null".
                        String conversationId = jsonResult.optString("conversationId");
                        if(!conversationId.isEmpty() && !conversationId.equals("null")) {
                            ChatSocketHandler.this.conversationId = conversationId;
                            JSONObject messagesObj = jsonResult.getJSONObject("items");
                            // names() is null when "items" has no keys; then nothing is replayed
                            // or marked read, but loading still completes.
                            if(messagesObj.names() != null) {
                                // Only the array under the first key of "items" is read; for {"k":
                                // [m1, m2]} the listener gets m1 and then m2.
                                JSONArray list = messagesObj.getJSONArray((String) messagesObj.names().get(0));

                                List<Long> unreadMessageIds = new ArrayList<>();
                                for(int i = 0, max = list.length(); i < max; ++i) {
                                    LiveChatSystemMessage systemMessage = new LiveChatSystemMessage(list.getJSONObject(i));
                                    // Every message goes to the listener in array order, but only
                                    // incoming unread ones are collected for the read receipt.
                                    if(systemMessage.isIncoming() && !systemMessage.isRead()) {
                                        unreadMessageIds.add(systemMessage.getMessageId());
                                    }

                                    if(listener != null) {
                                        listener.newMessage(systemMessage);
                                    }
                                }

                                // One emit covers all ids, sent after the whole list has been
                                // replayed.
                                markMessagesAsRead(unreadMessageIds);
                            }
                        }

                        // Inform connected listener connection is ready, with or without an
                        // earlier conversation.
                        if(connectedListener != null){
                            connectedListener.onConversationLoaded();
                        }

                        // Set after the connected listener runs, so isReady is still false
                        // inside onConversationLoaded.
                        ready = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, buildPayload(""));
        }
    }

    /**
     * Wraps any object in a ChatFragment; the history request passes an empty string.
     */
    private JSONObject buildPayload(Object payload){
        return new ChatFragment(payload).toJson();
    }

    /**
     * Sends the first message together with the user id, app id and user attributes, so the server
     * can open a conversation.
     */
    private void initiateChat(final LiveChatSystemMessage message){
        // First message, initiate chat
        PreferenceStorage preferenceStorage = soldaNix.getUcPreferences();
        ChatInitPayload initPayload = new ChatInitPayload(preferenceStorage.getUserId(), soldaNix.getConfiguration().getAppId(), message.getChatMessageContent(), preferenceStorage.getUserAttributes());
        socketClient.emit("initiate_chat", new AckCallback() {
            @Override
            public void onAck(Object... args) {
                Log.i(LOG_TAG, "init chat done");
                // A null first argument or a missing "result" leaves conversationId unchanged, so
                // the next send initiates again.
                JSONObject response = args[0] != null ? ((JSONObject) args[0]).optJSONObject("result") : null;
                if(response != null) {
                    conversationId = response.optString("conversationId");
                }

                // Reported as sent on any acknowledgement, even one that carries no conversation
                // id.
                if (listener != null) listener.messageSent(message);
            }
        }, buildPayload(initPayload));
    }

    /**
     * Expects args[0] to be a JSONArray. A JSON error at element i stops the loop, and elements
     * before i have already been delivered.
     */
    private void handleNewMessages(Object... args) {
        try {
            JSONArray list = (JSONArray) args[0];
            for (int i = 0, max = list.length(); i < max; ++i) {
                LiveChatSystemMessage systemMessage = new LiveChatSystemMessage(list.getJSONObject(i));
                if(listener != null) listener.newMessage(systemMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the text in TextMessageContent and then takes the same path as sendMessage.
     */
    @Deprecated
    public void sendText(String text) {
        LiveChatSystemMessage message = new LiveChatSystemMessage();
        TextMessageContent content = new TextMessageContent();
        content.setText(text);
        message.setChatMessageContent(content);

        // Decline all messages if client is not available or ready!
        if (socketClient == null || !socketClient.isReady()) return;

        // For example, after resetConversation sets the id to null, the next message starts a new
        // chat.
        if (conversationId == null || conversationId.isEmpty() || conversationId.equals("null")) {
            initiateChat(message);
        } else {
            emitMessage(message);
        }
    }

    public void sendMessage(ChatMessageContent chatMessage) {
        LiveChatSystemMessage message = new LiveChatSystemMessage();
        message.setChatMessageContent(chatMessage);

        // Decline all messages if client is not available or ready!
        if (socketClient == null || !socketClient.isReady()) return;

        if (conversationId == null || conversationId.isEmpty() || conversationId.equals("null")) {
            initiateChat(message);
        } else {
            emitMessage(message);
        }
    }

    /**
     * The next send initiates a new chat; ready and the client are unchanged.
     */
    public void resetConversation() {
        conversationId = null;
    }

    private void emitMessage(final LiveChatSystemMessage message) {
        // Uses the conversation id as it is at call time.
        SendMessagePayload sendMessagePayload = new SendMessagePayload(conversationId, message.getChatMessageContent());
        ChatFragment chatFragment = new ChatFragment(sendMessagePayload);

        socketClient.emit("message", new AckCallback() {
            @Override
            public void onAck(Object... args) {
                if (listener != null) listener.messageSent(message);
            }
        }, chatFragment.toJson());
    }

    /**
     * Package-private so the manager can swap listeners on a live handler.
     */
    void setConnectedListener(@Nullable ConversationLoadListener connectedListener) {
        this.connectedListener = connectedListener;
    }

    void setListener(@Nullable SocketIOClientListener listener) {
        this.listener = listener;
    }

    /**
     * True once history has loaded, which is not the same as the client being ready.
     */
    public boolean isReady(){
        return ready;
    }
}
