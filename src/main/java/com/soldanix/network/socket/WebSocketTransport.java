/*
 * Carries socket frames over a WebSocket client. create turns an http or https URL into a ws or
 * wss URI ending in the socket.io websocket path and the listener's session id. The constructor
 * tries to get a TLS context from one provider, falls back to a second, and installs its socket
 * factory only for wss URIs. Open, message and close events are forwarded to the listener until
 * releaseListener clears it; bulk sending is not offered.
 */
package com.soldanix.network.socket;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketTransport extends WebSocketClient implements Transport {
    private static final Pattern HTTP_SCHEME_PATTERN = Pattern.compile("^http");

    public static Transport create(URL url, TransportListener listener, Map<String, String> headers) {
        URI uri = URI.create(new StringBuilder().append(HTTP_SCHEME_PATTERN.matcher(url.toString()).replaceFirst("ws")).append("/socket.io/1/").append("websocket").append("/").append(listener.getSessionId()).toString());
        return new WebSocketTransport(uri, listener, headers);
    }

    private TransportListener listener;

    public WebSocketTransport(URI uri, TransportListener listener, Map<String, String> headers) {
        super(uri, new Draft_6455(), headers);
        this.listener = listener;

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS", "HarmonyJSSE");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // The second provider is tried only when the first one produced no context.
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
        }
        try {
            if (sslContext != null) {
                // Null key and trust managers make the context use the platform defaults.
                sslContext.init(null, null, new SecureRandom());
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // For ws URIs, or when no context could be built, the library's default socket factory
        // stays in place.
        if ("wss".equals(uri.getScheme()) && sslContext != null) {
            setSocketFactory(sslContext.getSocketFactory());
        }
    }

    @Override
    public void connect() {
        try {
            // Failures are passed to the listener instead of being thrown to the caller. Not
            // connectBlocking(), which calls connect() again.
            super.connect();
        } catch (Exception e) {
            this.listener.onTransportError(e);
        }
    }

    @Override
    public void disconnect() {
        close();
    }

    @Override
    public boolean supportsBulk() {
        // Always false, and sendBulk throws, so frames must be sent one at a time.
        return false;
    }

    @Override
    public void sendBulk(String[] frames) throws IOException {
        throw new RuntimeException("Cannot send Bulk!");
    }

    @Override
    public void releaseListener() {
        // After release, the null checks below drop every later callback.
        this.listener = null;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (this.listener != null) {
            this.listener.onTransportClosed();
        }
    }

    @Override
    public void onMessage(String message) {
        if (this.listener != null) {
            this.listener.onTransportMessage(message);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        if (this.listener != null) {
            this.listener.onTransportOpened();
        }
    }

    @Override
    public void onError(Exception ex) {
        // Runtime errors are only printed and not passed to the listener; only failures thrown by
        // connect reach onTransportError.
        ex.printStackTrace();
    }
}
