/*
 * A socket.io 0.9 client, started by setEventHandler. On a new thread it sends the HTTP handshake,
 * keeps the session id and opens the transport. Incoming frames arrive in onTransportMessage. That
 * method answers heartbeats, joins the namespace, sends acks the server asks for, passes events to
 * the handler and resolves acks for the client's own emits through the acks map. emit and
 * disconnect build outgoing frames with the same endpoint. The connected and closed flags are
 * volatile, and disconnect shares the object lock with the step that creates the transport.
 */
package com.soldanix.network.socket;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket.io 0.9 client over a WebSocketTransport. The handshake GET <base>/socket.io/1/ answers
 * sid:heartbeat:closetimeout:transports; the transport then opens /socket.io/1/websocket/<sid>.
 * Frames read type:id:endpoint:data, for example 5:1+:/conversations:{"name":..,"args":[..]}.
 */
public class SocketIOClient implements TransportListener {

    /**
     * Static, so one context set here serves the handshakes of every client.
     */
    private static SSLContext defaultSSLContext;

    private final URL baseUrl;
    private final String endpoint;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * A concurrent map because emit may add entries on any thread while the transport thread
     * removes them.
     */
    private final Map<Integer, AckCallback> acks = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first emit with an ack uses id 1.
     */
    private final AtomicInteger lastAckId = new AtomicInteger();
    private SocketEventHandler handler;
    private Transport transport;
    private String sessionId;
    private volatile boolean connected;
    private volatile boolean closed;

    /**
     * Used for the https handshake; the transport sets up its own TLS.
     */
    public static void setDefaultSSLContext(SSLContext sslContext) {
        defaultSSLContext = sslContext;
    }

    /**
     * The handshake and the transport live at the root of url's host; its path (such as
     * /conversations) is the namespace, the endpoint of every frame. The headers, such as Cookie,
     * go with both.
     */
    public SocketIOClient(Context context, String url, Properties headers) throws MalformedURLException {
        URL parsed = new URL(url);
        baseUrl = new URL(parsed.getProtocol(), parsed.getHost(), parsed.getPort(), "");
        endpoint = parsed.getPath();
        for (String name : headers.stringPropertyNames()) {
            this.headers.put(name, headers.getProperty(name));
        }
    }

    /**
     * Also starts connecting, on a thread of its own, since nothing else opens the connection.
     */
    public void setEventHandler(SocketEventHandler handler) {
        this.handler = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, "SocketIOClient").start();
    }

    private void connect() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/socket.io/1/").openConnection();
            if (connection instanceof HttpsURLConnection && defaultSSLContext != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(defaultSSLContext.getSocketFactory());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Handshake answered " + connection.getResponseCode());
            }
            // The session id is the first field of the handshake answer. Any other fields are not
            // used.
            sessionId = readAll(connection.getInputStream()).split(":")[0];
            // Checked under the same lock as disconnect, so a disconnect during the handshake
            // stops a transport from being created afterwards.
            synchronized (this) {
                if (closed) {
                    return;
                }
                transport = WebSocketTransport.create(baseUrl, this, headers);
            }
            transport.connect();
        } catch (IOException e) {
            // Handshake and transport failures both reach the handler's onError. The client does
            // not retry.
            onTransportError(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * True from the server's 1::<endpoint> until the connection closes.
     */
    public boolean isReady() {
        return connected;
    }

    /**
     * Sends 5:<id>+:<endpoint>:{"name":event,"args":[args]}; the server's 6::<endpoint>:<id>+[...]
     * goes to ack.
     */
    public void emit(String event, AckCallback ack, Object... args) {
        try {
            // emit("join", ack, "x") as the first acked emit sends
            // 5:1+:/conversations:{"name":"join","args":["x"]}. Without an ack the id field is
            // empty: 5:::/conversations:...
            JSONObject json = new JSONObject().put("name", event).put("args", new JSONArray(Arrays.asList(args)));
            String id = "";
            if (ack != null) {
                int ackId = lastAckId.incrementAndGet();
                acks.put(ackId, ack);
                id = ackId + "+";
            }
            send("5:" + id + ":" + endpoint + ":" + json);
        } catch (JSONException e) {
            handler.onError(new SocketIOException("Cannot emit " + event, e));
        }
    }

    /**
     * Sends 0::<endpoint> and closes the transport; the handler hears nothing more.
     */
    public synchronized void disconnect() {
        closed = true;
        // The leave frame is sent only after the namespace was joined.
        if (transport != null) {
            if (connected) {
                send("0::" + endpoint);
            }
            transport.releaseListener();
            transport.disconnect();
        }
        connected = false;
        // Pending acks are dropped, so their callbacks never run.
        acks.clear();
    }

    private void send(String frame) {
        // Before the handshake has created a transport, a frame is dropped without any error.
        if (transport != null) {
            try {
                transport.send(frame);
            } catch (Exception e) {
                handler.onError(new SocketIOException("Cannot send " + frame, e));
            }
        }
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void onTransportOpened() {
        // Ready only once the server has answered the namespace join.
    }

    @Override
    public void onTransportMessage(String frame) {
        // The limit of 4 keeps colons inside the data. 5:1+:/conversations:{"a":"b:c"} splits into
        // 5, 1+, /conversations and the whole JSON.
        String[] parts = frame.split(":", 4);
        String id = parts.length > 1 ? parts[1] : "";
        String frameEndpoint = parts.length > 2 ? parts[2] : "";
        String data = parts.length > 3 ? parts[3] : "";
        try {
            switch (parts[0]) {
                case "0":
                    disconnect();
                    handler.reset();
                    break;
                case "1":
                    // The server's 1:: opens the connection; the namespace is then joined with
                    // 1::<endpoint>, which the server answers in kind.
                    if (!frameEndpoint.equals(endpoint)) {
                        send("1::" + endpoint);
                    } else {
                        connected = true;
                        handler.onConnected();
                    }
                    break;
                case "2":
                    // Heartbeats are answered at once with an empty heartbeat.
                    send("2::");
                    break;
                case "3":
                    handler.onEvent(data, ackFor(id));
                    break;
                case "4":
                    handler.onJsonEvent(new JSONObject(data), ackFor(id));
                    break;
                case "5":
                    JSONObject event = new JSONObject(data);
                    handler.onSocketEvent(event.getString("name"), ackFor(id), toArray(event.optJSONArray("args")));
                    break;
                case "6":
                    // data is <ack id> or <ack id>+[args]
                    int plus = data.indexOf('+');
                    // Data 3+["ok"] removes ack 3 and passes it "ok". Data 3 removes ack 3 and
                    // passes no arguments. An unknown id is ignored. A non-numeric id throws
                    // NumberFormatException, which is caught below.
                    AckCallback ack = acks.remove(Integer.valueOf(plus < 0 ? data : data.substring(0, plus)));
                    if (ack != null) {
                        ack.onAck(plus < 0 ? new Object[0] : toArray(new JSONArray(data.substring(plus + 1))));
                    }
                    break;
                case "7":
                    handler.onError(new SocketIOException(data));
                    break;
                default:
            }
        } catch (JSONException | NumberFormatException e) {
            handler.onError(new SocketIOException("Bad frame " + frame, e));
        }
    }

    /**
     * An id with + asks for an ack with data, sent when the handler calls it; a bare id is acked
     * at once.
     */
    private AckCallback ackFor(String id) {
        // Id 4 sends 6::<endpoint>:4 straight away and returns null. Id 4+ returns a callback that
        // sends 6::<endpoint>:4+[args] when called.
        if (id.isEmpty()) {
            return null;
        }
        if (!id.endsWith("+")) {
            send("6::" + endpoint + ":" + id);
            return null;
        }
        final String ackId = id.substring(0, id.length() - 1);
        return new AckCallback() {
            @Override
            public void onAck(Object... args) {
                send("6::" + endpoint + ":" + ackId + "+" + new JSONArray(Arrays.asList(args)));
            }
        };
    }

    private static Object[] toArray(JSONArray array) throws JSONException {
        // A missing args array gives an empty result, not null.
        Object[] result = new Object[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.get(i);
        }
        return result;
    }

    @Override
    public void onTransportClosed() {
        // Clears the ready state before the handler resets, so isReady is false during reset.
        connected = false;
        handler.reset();
    }

    @Override
    public void onTransportError(Exception e) {
        handler.onError(new SocketIOException("Transport error", e));
    }
}
