/*
 * Callbacks through which a Transport reports opening, each incoming text message, closing and
 * errors, and from which it reads the handshake session id.
 */
package com.soldanix.network.socket;

/**
 * Receives the events of a Transport.
 */
interface TransportListener {
    /**
     * The session id from the handshake, part of the transport URL.
     */
    String getSessionId();

    void onTransportOpened();

    void onTransportMessage(String message);

    void onTransportClosed();

    void onTransportError(Exception e);
}
