/*
 * Callback set that a SocketIOClient calls from its transport thread for each decoded frame type.
 */
package com.soldanix.network.socket;

import org.json.JSONObject;

/**
 * Receives what a SocketIOClient reads from the server. The ack is null when the server asked for
 * none.
 */
public interface SocketEventHandler {
    void onJsonEvent(JSONObject json, AckCallback ack);

    void onEvent(String event, AckCallback ack);

    void onError(SocketIOException socketIOException);

    /**
     * The connection is gone: the server disconnected or the transport closed.
     */
    void reset();

    void onConnected();

    /**
     * Receives a type 5 event's name and its args converted to an array, which is empty when the
     * frame has no args.
     */
    void onSocketEvent(String eventName, AckCallback ack, Object... args);
}
