/*
 * Operations a socket transport offers: connect, disconnect, single or bulk frame sending, and
 * dropping its listener.
 */
package com.soldanix.network.socket;

import java.io.IOException;

interface Transport {
    void disconnect();
    void connect();
    void send(String frame) throws Exception;

    boolean supportsBulk();

    void sendBulk(String[] frames) throws IOException;

    void releaseListener();
}
