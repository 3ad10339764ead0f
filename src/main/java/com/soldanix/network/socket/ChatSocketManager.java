/*
 * Owns one socket client and its chat handler per connection. connect builds a client for the
 * environment's websocket URL plus "/conversations", sending the session cookies as a "Cookie"
 * property. It then creates a handler with the current listeners and registers it on that client.
 * The listener setters store the listener and also pass it to a live handler, so the next connect
 * uses the latest values. Send and resetConversation calls go straight to the handler, so they
 * need connect first; disconnect drops both client and handler.
 */
package com.soldanix.network.socket;

import android.content.Context;
import android.support.annotation.Nullable;

import com.soldanix.ConversationLoadListener;
import com.soldanix.Environments;
import com.soldanix.SoldaNix;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.system.SessionManager;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class ChatSocketManager {

    private SocketIOClient socketClient;
    private ChatSocketHandler chatHandler;
    private final SessionManager session;
    private final SoldaNix soldaNix;
    private Context context;

    private SocketIOClientListener listener;
    private ConversationLoadListener connectedListener;

    /**
     * Private; instances come from create or from createDefault, which passes no listeners.
     */
    private ChatSocketManager(Context context, @Nullable SocketIOClientListener listener, @Nullable ConversationLoadListener connectedListener) {
        this.listener = listener;
        this.connectedListener = connectedListener;
        this.context = context;

        soldaNix = SoldaNix.getInstance();
        session = soldaNix.getSession();
    }

    public static ChatSocketManager create(Context context, SocketIOClientListener listener, ConversationLoadListener connectedListener){
        return new ChatSocketManager(context, listener, connectedListener);
    }

    public static ChatSocketManager createDefault(Context context){
        return new ChatSocketManager(context, null, null);
    }

    public void setListener(SocketIOClientListener listener) {
        this.listener = listener;
        if (chatHandler != null) chatHandler.setListener(listener);
    }

    public void setConnectedListener(ConversationLoadListener connectedListener) {
        this.connectedListener = connectedListener;
        if (chatHandler != null) chatHandler.setConnectedListener(connectedListener);
    }

    /**
     * Requires connect first: chatHandler is null before connect and after disconnect.
     */
    public void sendText(String text) {
        chatHandler.sendText(text);
    }

    public void sendMessage(ChatMessageContent chatMessage) {
        chatHandler.sendMessage(chatMessage);
    }

    public void connect() {

        // The handler takes the client in its constructor, so the client must be created first.
        createClient();

        initChatHandler();
    }

    public void disconnect() {
        if (socketClient != null) {
            socketClient.disconnect();
        }

        // Listeners and context stay for a later connect.
        socketClient = null;
        chatHandler = null;
    }

    private String buildConversationsUrl() {
        StringBuilder socketUrlBuilder = new StringBuilder();
        socketUrlBuilder.append(Environments.getWebsocketUrl());
        socketUrlBuilder.append("/conversations");
        return socketUrlBuilder.toString();
    }

    /**
     * One client at a time
     */
    private void createClient() {
        try {

            String cookies = session.getCookies();

            Properties props = new Properties();
            props.setProperty("Cookie", cookies);

            String url = buildConversationsUrl();
            SocketIOClient.setDefaultSSLContext(SSLContext.getDefault());

            socketClient = new SocketIOClient(context, url, props);
        } catch (MalformedURLException e) {
            // A bad URL becomes an unchecked exception, while a missing default SSL context is
            // only printed and leaves socketClient at its previous value.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * One handler at a time
     */
    private void initChatHandler() {
        try {
            SocketIOClient.setDefaultSSLContext(SSLContext.getDefault());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The handler gets whatever listeners the manager holds at this moment.
        chatHandler = new ChatSocketHandler(socketClient, listener, connectedListener);

        socketClient.setEventHandler(chatHandler);
    }

    public void resetConversation() {
        chatHandler.resetConversation();
    }

    /**
     * True when the client is ready, whether or not history has loaded yet; isReady reports the
     * latter.
     */
    public boolean isConnected() {
        return socketClient != null && socketClient.isReady();
    }

    public boolean isReady(){
        if (chatHandler != null) {
            return chatHandler.isReady();
        } else {
            // Without a handler, meaning before connect or after disconnect, the manager is never
            // ready.
            return false;
        }
    }
}
