package com.soldanix.network.socket;

import com.soldanix.messaging.LiveChatSystemMessage;

/**
 * Hears the chat messages of a ChatSocketHandler.
 */
public interface SocketIOClientListener {
    /**
     * Called once the server has acked a sent message.
     */
    void messageSent(LiveChatSystemMessage message);

    /**
     * Called for every message of the loaded history and for every live message.
     */
    void newMessage(LiveChatSystemMessage message);
}
