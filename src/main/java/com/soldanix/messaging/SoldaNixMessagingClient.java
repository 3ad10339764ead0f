/*
 * Wraps a ChatSocketManager built from the context and the two listeners, and hands connection and
 * text-sending calls to it. Every method checks for a null manager first. Once disconnect has run,
 * the manager is gone for good, so connect, sendMessage and resetConversationId do nothing and
 * isConnected returns false.
 */
package com.soldanix.messaging;

import android.content.Context;

import com.soldanix.ConversationLoadListener;
import com.soldanix.network.socket.ChatSocketManager;
import com.soldanix.network.socket.SocketIOClientListener;

public class SoldaNixMessagingClient {

    private ChatSocketManager socketManager;

    public SoldaNixMessagingClient(Context context, SocketIOClientListener clientListener, ConversationLoadListener onSocketConnectedListener) {
        socketManager = ChatSocketManager.create(context, clientListener, onSocketConnectedListener);
    }

    public void resetConversationId() {
        if (socketManager != null)
            socketManager.resetConversation();
    }

    public boolean isConnected() {
        return (socketManager != null) && socketManager.isConnected();
    }

    /**
     * Skips the call when a connection is already open, so calling connect repeatedly does not
     * start a second connection.
     */
    public void connect() {
        if (socketManager != null && !socketManager.isConnected())
            socketManager.connect();
    }

    public void disconnect() {
        if (socketManager != null) {
            // The reference is dropped after disconnecting, so this client cannot reconnect. A new
            // SoldaNixMessagingClient must be built to chat again.
            socketManager.disconnect();
            socketManager = null;
        }
    }

    public void sendMessage(String message) {
        if (socketManager != null)
            socketManager.sendText(message);
    }

}
