/*
 * One method that receives the acknowledgement's arguments as untyped objects.
 */
package com.soldanix.network.socket;

/**
 * Answer to an event: the server's ack of an emit, or the ack the server asked for with an event.
 */
public interface AckCallback {
    void onAck(Object... args);
}
