/*
 * Checked exception for socket errors, with a message and an optional cause, received by onError.
 */
package com.soldanix.network.socket;

public class SocketIOException extends Exception {
    private static final long serialVersionUID = 4965561569568761814L;

    public SocketIOException(String message) {
        super(message);
    }

    public SocketIOException(String message, Exception e) {
        super(message, e);
    }
}
