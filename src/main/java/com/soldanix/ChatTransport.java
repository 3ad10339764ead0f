/*
 * Connection abstraction: connect, send strings, receive responses, report state, release
 * resources.
 */
package com.soldanix;

import java.io.IOException;

interface ChatTransport {
    void connect();
    void disconnect();
    void emit(String data) throws Exception;
    boolean isConnected();
    void receive(String response[]) throws IOException;
    void release();
}
