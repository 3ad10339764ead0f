/*
 * STAND-IN for the helpdesk server's live chat (part of the stub backend, see StubBackend).
 * Test-only code, never part of the SDK jar.
 *
 * Speaks socket.io 0.9 on the stub's port: the handshake GET .../socket.io/1/ answers
 * "sid:heartbeat:closeTimeout:websocket", and the websocket .../socket.io/1/websocket/<sid> carries
 * frames "type:id[+]:endpoint:data" (1 connect, 2 heartbeat, 5 event, 6 ack, 0 disconnect).
 * Events from the SDK: continue_last_conversation, initiate_chat, message, mark_messages_as_read
 * (each answered through its ack); to the SDK: new_messages. Conversations are kept per customer
 * (the cuid cookie); an agent's messages come in through StubBackend's /stub/agent/... endpoint.
 */
package com.soldanix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import static com.soldanix.stub.StubBackend.BASE_MARK;
import static com.soldanix.stub.StubBackend.GSON;
import static com.soldanix.stub.StubBackend.Reply;
import static com.soldanix.stub.StubBackend.error;
import static com.soldanix.stub.StubBackend.json;
import static com.soldanix.stub.StubBackend.now;
import static com.soldanix.stub.StubBackend.str;

/** Conversations, the socket.io 0.9 endpoint and the agent console of the stub backend. */
final class StubChat {

    static final int HEARTBEAT_SECONDS = Integer.getInteger("stub.heartbeatSeconds", 25);
    static final int CLOSE_TIMEOUT_SECONDS = 60;
    private static final int RECENT_TICKETS = 20;
    private static final Pattern WEBSOCKET = Pattern.compile("^(?:/.*)?/socket\\.io/1/websocket/([^/]+)/?$");
    private static final Pattern FRAME = Pattern.compile("^(\\d):(\\d*)(\\+?):([^:]*):?([\\s\\S]*)$");
    private static final Set<String> MESSAGE_TYPES = new LinkedHashSet<>(Arrays.asList(
            "regular", "bonus-presented", "agent-joined", "agent-left", "internal", "ticket-closed", "canned-response"));
    private static final Set<String> BUTTON_TYPES = new LinkedHashSet<>(Arrays.asList("web_url", "call", "postback"));

    static final class Conversation {
        final long id;
        final String cuid;
        final String openedAt = now();
        boolean open = true;
        String closedAt;
        String assignee;
        String userId;
        String appId;
        JsonElement userAttributes;
        final List<JsonObject> messages = new ArrayList<>();

        Conversation(long id, String cuid) {
            this.id = id;
            this.cuid = cuid;
        }

        String lastActivity() {
            return messages.isEmpty() ? openedAt : messages.get(messages.size() - 1).get("timestamp").getAsString();
        }
    }

    private final StubBackend backend;
    private final Object lock;
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, String> handshakes = new HashMap<>();        // sid -> cuid ("" = not known yet)
    private final Set<Connection> connections = new LinkedHashSet<>();
    private long nextConversationId = 1001;
    private long nextMessageId = 1;
    private ScheduledExecutorService heartbeats;

    StubChat(StubBackend backend) {
        this.backend = backend;
        this.lock = backend.lock;
    }

    void startHeartbeats() {
        heartbeats = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-socketio-heartbeat");
            t.setDaemon(true);
            return t;
        });
        heartbeats.scheduleAtFixedRate(() -> {
            for (Connection c : snapshot(null)) c.send("2::");
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    void stop() {
        if (heartbeats != null) heartbeats.shutdownNow();
    }

    /** Caller holds the lock. Open sockets are closed too. */
    void clear() {
        conversations.clear();
        handshakes.clear();
        List<Connection> open = new ArrayList<>(connections);
        connections.clear();
        for (Connection c : open) {
            Session s = c.getSession();
            if (s != null) s.close(1001, "stub backend reset");
        }
    }

    private List<Connection> snapshot(String cuid) {
        synchronized (lock) {
            List<Connection> out = new ArrayList<>();
            for (Connection c : connections) if (cuid == null || c.cuid.equals(cuid)) out.add(c);
            return out;
        }
    }

    // ---------------------------------------------------------------- handshake and websocket

    Reply handshake(HttpServletRequest req) {
        String cuid = StubBackend.cuidFromCookies(req.getHeaders("Cookie"));
        if (cuid != null && !backend.knownCuid(cuid)) return error(401, "not_logged_in", "unknown cuid");
        String sid = StubBackend.randomId(10);
        synchronized (lock) {
            handshakes.put(sid, cuid == null ? "" : cuid);
        }
        // The second field holds the interval at which this stub itself sends heartbeats; a
        // socket.io 0.9 server sends its heartbeat timeout there instead, which by default is
        // longer than its send interval. The last field names only websocket, while a socket.io
        // 0.9 server with default settings lists every transport it has enabled.
        String body = sid + ":" + HEARTBEAT_SECONDS + ":" + CLOSE_TIMEOUT_SECONDS + ":websocket";
        return new Reply(200, body, "text/plain; charset=utf-8", new LinkedHashMap<>(), null);
    }

    void configure(WebSocketServletFactory factory) {
        // A client that stops answering heartbeats is dropped here only when Jetty's idle timeout
        // runs out, which is twice the sum of both timeouts, 170 seconds with the defaults. A
        // socket.io 0.9 server closes such a client once its heartbeat timeout passes.
        factory.getPolicy().setIdleTimeout((HEARTBEAT_SECONDS + CLOSE_TIMEOUT_SECONDS) * 2000L);
        factory.setCreator((req, resp) -> {
            try {
                Matcher m = WEBSOCKET.matcher(req.getRequestPath());
                if (!m.matches()) {
                    resp.sendError(404, "not a socket.io 0.9 websocket path");
                    return null;
                }
                String sid = m.group(1);
                String fromHandshake;
                synchronized (lock) {
                    fromHandshake = handshakes.get(sid);
                }
                if (fromHandshake == null) {
                    resp.sendError(403, "unknown socket.io session id (handshake first)");
                    return null;
                }
                String cuid = null;
                List<String> cookies = req.getHeaders("Cookie");
                if (cookies != null) {
                    for (String h : cookies) {
                        cuid = StubBackend.cuidFromCookie(h);
                        if (cuid != null) break;
                    }
                }
                if (cuid == null && !fromHandshake.isEmpty()) cuid = fromHandshake;
                if (cuid == null || !backend.knownCuid(cuid)) {
                    resp.sendError(401, "log in first: no valid cuid cookie");
                    return null;
                }
                String host = req.getHeader("Host");
                String base = (req.isSecure() ? "https://" : "http://") + (host != null ? host : "127.0.0.1:" + backend.port());
                return new Connection(sid, cuid, base);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** One socket.io 0.9 client on a websocket. */
    final class Connection extends WebSocketAdapter {
        final String sid;
        final String cuid;
        final String base;
        volatile String endpoint = "";

        Connection(String sid, String cuid, String base) {
            this.sid = sid;
            this.cuid = cuid;
            this.base = base;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            super.onWebSocketConnect(session);
            synchronized (lock) {
                connections.add(this);
            }
            send("1::");
        }

        @Override
        public void onWebSocketText(String frame) {
            handleFrame(this, frame);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            synchronized (lock) {
                connections.remove(this);
            }
            super.onWebSocketClose(statusCode, reason);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            synchronized (lock) {
                connections.remove(this);
            }
        }

        synchronized void send(String frame) {
            try {
                if (isConnected()) getRemote().sendString(frame.replace(BASE_MARK, base));
            } catch (IOException | RuntimeException e) {
                // the client went away; onWebSocketClose cleans up
            }
        }
    }

    private void handleFrame(Connection conn, String frame) {
        Matcher m = FRAME.matcher(frame);
        if (!m.matches()) return;
        String type = m.group(1);
        String id = m.group(2);
        boolean withData = !m.group(3).isEmpty();
        String endpoint = m.group(4);
        String data = m.group(5);
        switch (type) {
            case "0":
                if (endpoint.isEmpty()) {
                    Session s = conn.getSession();
                    if (s != null) s.close(1000, "client disconnect");
                } else {
                    conn.endpoint = "";
                }
                break;
            case "1":
                if (!endpoint.isEmpty()) {
                    conn.endpoint = endpoint;
                    conn.send("1::" + endpoint);
                }
                break;
            case "3":
            case "4":
                if (!id.isEmpty()) conn.send("6::" + endpoint + ":" + id);
                break;
            case "5": {
                String name = null;
                JsonArray args = new JsonArray();
                try {
                    JsonObject event = JsonParser.parseString(data).getAsJsonObject();
                    name = str(event, "name");
                    if (event.has("args") && event.get("args").isJsonArray()) args = event.getAsJsonArray("args");
                } catch (RuntimeException e) {
                    // answered below as an error
                }
                JsonObject answer = name == null ? problem(400, "the event is not {\"name\":..,\"args\":[..]}") : onEvent(conn, name, args);
                if (!id.isEmpty()) {
                    JsonArray ackArgs = new JsonArray();
                    ackArgs.add(answer);
                    conn.send("6::" + endpoint + ":" + id + (withData ? "+" + GSON.toJson(ackArgs) : ""));
                }
                break;
            }
            // Heartbeats from the client are ignored and never timed, unlike a socket.io 0.9
            // server, which uses them to decide when a client is gone.
            default:
                // 2 heartbeat, 6 ack, 7 error, 8 noop: nothing to answer
                break;
        }
    }

    private static JsonObject problem(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject result(JsonObject result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    // ---------------------------------------------------------------- customer events

    private JsonObject onEvent(Connection conn, String name, JsonArray args) {
        synchronized (lock) {
            switch (name) {
                case "continue_last_conversation":
                    return continueLast(conn.cuid);
                case "initiate_chat":
                    return initiateChat(conn.cuid, args);
                case "message":
                    return customerMessage(conn.cuid, args);
                case "mark_messages_as_read":
                    return markRead(conn.cuid, args);
                default:
                    return problem(400, "unknown event '" + name + "'");
            }
        }
    }

    /** {"result":{"conversationId":"<id or empty>","items":{"<id>":[messages]}}}; items is {} without an open conversation. */
    private JsonObject continueLast(String cuid) {
        Conversation c = openConversation(cuid);
        JsonObject items = new JsonObject();
        JsonObject r = new JsonObject();
        if (c != null) {
            JsonArray list = new JsonArray();
            for (JsonObject m : c.messages) if (!"internal".equals(str(m, "messageType"))) list.add(m.deepCopy());
            items.add(String.valueOf(c.id), list);
        }
        r.addProperty("conversationId", c == null ? "" : String.valueOf(c.id));
        r.add("items", items);
        return result(r);
    }

    private JsonObject initiateChat(String cuid, JsonArray args) {
        JsonElement contentEl = find(args, "content");
        if (contentEl == null || !contentEl.isJsonObject()) return problem(400, "initiate_chat needs a content object");
        StubBackend.Customer customer = backend.findCustomer(cuid);
        String appId = asString(find(args, "appId"));
        if (appId != null && !appId.isEmpty() && customer != null && !appId.equals(customer.appId)) {
            return problem(403, "appId '" + appId + "' does not belong to this session");
        }
        JsonObject content;
        try {
            content = customerContent(contentEl.getAsJsonObject());
        } catch (IllegalArgumentException e) {
            return problem(400, e.getMessage());
        }
        // One open conversation per customer: an open one is continued, otherwise a new one starts.
        Conversation c = openConversation(cuid);
        if (c == null) {
            c = new Conversation(nextConversationId++, cuid);
            conversations.put(c.id, c);
        }
        c.userId = asString(find(args, "userId"));
        c.appId = appId;
        JsonElement attributes = find(args, "userAttributes");
        if (attributes != null) c.userAttributes = attributes.deepCopy();
        JsonObject m = addCustomerMessage(c, content);
        JsonObject r = new JsonObject();
        r.addProperty("conversationId", String.valueOf(c.id));
        r.addProperty("conversationMessageId", m.get("conversationMessageId").getAsLong());
        r.addProperty("timestamp", str(m, "timestamp"));
        return result(r);
    }

    private JsonObject customerMessage(String cuid, JsonArray args) {
        String conversationId = asString(find(args, "conversationId"));
        JsonElement contentEl = find(args, "content");
        if (conversationId == null || contentEl == null || !contentEl.isJsonObject()) {
            return problem(400, "message needs conversationId and a content object");
        }
        Conversation c;
        try {
            c = conversations.get(Long.parseLong(conversationId.trim()));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null || !c.cuid.equals(cuid)) return problem(404, "unknown conversation '" + conversationId + "'");
        if (!c.open) return problem(409, "conversation " + c.id + " is closed; start a new one with initiate_chat");
        JsonObject content;
        try {
            content = customerContent(contentEl.getAsJsonObject());
        } catch (IllegalArgumentException e) {
            return problem(400, e.getMessage());
        }
        JsonObject m = addCustomerMessage(c, content);
        JsonObject r = new JsonObject();
        r.addProperty("conversationId", String.valueOf(c.id));
        r.addProperty("conversationMessageId", m.get("conversationMessageId").getAsLong());
        r.addProperty("timestamp", str(m, "timestamp"));
        return result(r);
    }

    private JsonObject markRead(String cuid, JsonArray args) {
        JsonElement items = find(args, "items");
        if (items == null || !items.isJsonArray()) return problem(400, "mark_messages_as_read needs an items array");
        Set<Long> wanted = new LinkedHashSet<>();
        for (JsonElement e : items.getAsJsonArray()) {
            try {
                wanted.add(e.getAsLong());
            } catch (RuntimeException ignored) {
                // not a message id
            }
        }
        JsonArray marked = new JsonArray();
        for (Conversation c : conversations.values()) {
            if (!c.cuid.equals(cuid)) continue;
            for (JsonObject m : c.messages) {
                long id = m.get("conversationMessageId").getAsLong();
                if (wanted.contains(id)) {
                    m.addProperty("read", 1);
                    marked.add(id);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("items", marked);
        return result(r);
    }

    /** The content a customer may send: text (with quick_reply/postback) or an uploaded image. */
    private JsonObject customerContent(JsonObject in) {
        String type = str(in, "type");
        JsonObject out = new JsonObject();
        if ("text".equals(type)) {
            String text = str(in, "text");
            if (text == null || text.trim().isEmpty()) throw new IllegalArgumentException("a text message needs text");
            out.addProperty("type", "text");
            out.addProperty("text", text);
            if (in.has("quick_reply") && in.get("quick_reply").isJsonObject()) out.add("quick_reply", in.get("quick_reply").deepCopy());
            if (in.has("postback") && in.get("postback").isJsonObject()) out.add("postback", in.get("postback").deepCopy());
            return out;
        }
        if ("image".equals(type)) {
            return imageContent(in);
        }
        throw new IllegalArgumentException("customers send text or image content, not '" + type + "'");
    }

    /** {type:image, image_url, caption}: image_url given, or made from file_id of an uploaded file. */
    private JsonObject imageContent(JsonObject in) {
        JsonObject out = new JsonObject();
        out.addProperty("type", "image");
        String fileId = str(in, "file_id");
        String url = str(in, "image_url");
        if (fileId != null && !fileId.isEmpty()) {
            String path = backend.fileUrl(fileId);
            if (path == null) throw new IllegalArgumentException("unknown file_id '" + fileId + "' (upload it first)");
            url = BASE_MARK + path;
            out.addProperty("file_id", fileId);
        }
        if (url == null || url.isEmpty()) throw new IllegalArgumentException("an image message needs file_id or image_url");
        out.addProperty("image_url", url);
        String caption = str(in, "caption");
        if (caption != null) out.addProperty("caption", caption.length() > 512 ? caption.substring(0, 512) : caption);
        return out;
    }

    private JsonObject addCustomerMessage(Conversation c, JsonObject content) {
        markSelection(c, content);
        JsonArray roles = new JsonArray();
        roles.add("customer");
        return addMessage(c, "regular", roles, content, true);
    }

    /** A quick reply or postback answer marks the reply or button it came from as selected. */
    private void markSelection(Conversation c, JsonObject content) {
        String quick = payloadOf(content, "quick_reply");
        String postback = payloadOf(content, "postback");
        if (quick == null && postback == null) return;
        for (int i = c.messages.size() - 1; i >= 0; i--) {
            JsonObject body = c.messages.get(i).getAsJsonObject("message");
            String type = str(body, "type");
            if (quick != null && "quickresponse".equals(type) && body.has("quick_replies")) {
                boolean hit = false;
                for (JsonElement r : body.getAsJsonArray("quick_replies")) hit |= quick.equals(str(r.getAsJsonObject(), "payload"));
                if (!hit) continue;
                for (JsonElement r : body.getAsJsonArray("quick_replies")) {
                    r.getAsJsonObject().addProperty("selected", quick.equals(str(r.getAsJsonObject(), "payload")));
                }
                return;
            }
            if (postback != null && "carddeck".equals(type) && body.has("cards")) {
                boolean hit = false;
                for (JsonElement card : body.getAsJsonArray("cards")) {
                    JsonObject co = card.getAsJsonObject();
                    if (!co.has("buttons")) continue;
                    for (JsonElement b : co.getAsJsonArray("buttons")) {
                        JsonObject bo = b.getAsJsonObject();
                        if ("postback".equals(str(bo, "type")) && (postback.equals(str(bo, "payload")) || postback.equals(str(bo, "postback")))) {
                            bo.addProperty("selected", true);
                            hit = true;
                        }
                    }
                }
                if (hit) return;
            }
        }
    }

    private static String payloadOf(JsonObject content, String key) {
        if (!content.has(key) || !content.get(key).isJsonObject()) return null;
        return str(content.getAsJsonObject(key), "payload");
    }

    /** Caller holds the lock. */
    private JsonObject addMessage(Conversation c, String messageType, JsonArray roles, JsonObject content, boolean read) {
        JsonObject m = new JsonObject();
        m.addProperty("conversationMessageId", nextMessageId++);
        m.addProperty("conversationId", String.valueOf(c.id));
        m.addProperty("messageType", messageType);
        m.addProperty("timestamp", now());
        m.addProperty("read", read ? 1 : 0);
        m.add("roles", roles);
        m.add("message", content);
        m.addProperty("imageUrl", "");
        c.messages.add(m);
        return m;
    }

    private Conversation openConversation(String cuid) {
        Conversation last = null;
        for (Conversation c : conversations.values()) if (c.cuid.equals(cuid) && c.open) last = c;
        return last;
    }

    // ---------------------------------------------------------------- agent console

    /**
     * POST /stub/agent/{customer}/message. Body: {"text":..} or {"message":{content}}, optional
     * "messageType" (regular, bonus-presented, agent-joined, agent-left, internal, ticket-closed,
     * canned-response), "agentName", "imageUrl" (bonus picture). Stored, then pushed live.
     */
    Reply agentMessage(String customerKey, JsonObject body, String base) {
        List<Connection> targets;
        JsonObject stored;
        Conversation c;
        synchronized (lock) {
            StubBackend.Customer customer = backend.findCustomer(customerKey);
            if (customer == null) return error(404, "unknown_customer", "no customer '" + customerKey + "' (cuid, customer_id or idfa)");
            String type = str(body, "messageType");
            if (type == null || type.isEmpty()) type = "regular";
            if (!MESSAGE_TYPES.contains(type)) return error(400, "bad_message_type", "messageType must be one of " + MESSAGE_TYPES);
            c = openConversation(customer.cuid);
            if (c == null && (type.equals("ticket-closed") || type.equals("agent-left"))) {
                return error(409, "no_open_conversation", "the customer has no open conversation");
            }
            String agent = str(body, "agentName");
            if (agent == null || agent.isEmpty()) agent = c != null && c.assignee != null ? c.assignee : backend.agentName;
            JsonObject content;
            try {
                content = agentContent(body, type, agent);
            } catch (IllegalArgumentException e) {
                return error(400, "bad_message", e.getMessage());
            }
            if (c == null) {
                c = new Conversation(nextConversationId++, customer.cuid);
                conversations.put(c.id, c);
            }
            JsonArray roles = new JsonArray();
            roles.add(type.equals("regular") || type.equals("canned-response") || type.equals("bonus-presented") ? "agent" : "system");
            stored = addMessage(c, type, roles, content, false);
            stored.addProperty("agentName", agent);
            if (type.equals("bonus-presented")) {
                String image = str(body, "imageUrl");
                stored.addProperty("imageUrl", image == null ? "" : image);
            }
            if (type.equals("agent-joined") || (c.assignee == null && !type.equals("internal"))) c.assignee = agent;
            if (type.equals("ticket-closed")) {
                c.open = false;
                c.closedAt = now();
            }
            targets = type.equals("internal") ? new ArrayList<>() : new ArrayList<>(connections);
            targets.removeIf(x -> !x.cuid.equals(customer.cuid));
        }
        JsonArray batch = new JsonArray();
        batch.add(stored.deepCopy());
        JsonArray args = new JsonArray();
        args.add(batch);
        JsonObject event = new JsonObject();
        event.addProperty("name", "new_messages");
        event.add("args", args);
        String payload = GSON.toJson(event);
        for (Connection t : targets) t.send("5::" + t.endpoint + ":" + payload);
        JsonObject out = new JsonObject();
        out.addProperty("conversationId", String.valueOf(c.id));
        out.addProperty("status", c.open ? "OPEN" : "CLOSED");
        out.add("message", stored);
        out.addProperty("delivered", targets.size());
        return json(201, out);
    }

    private JsonObject agentContent(JsonObject body, String type, String agent) {
        if (body.has("message") && body.get("message").isJsonObject()) return validAgentContent(body.getAsJsonObject("message"));
        String text = str(body, "text");
        if (text == null || text.isEmpty()) {
            switch (type) {
                case "agent-joined": text = backend.texts.has("agentJoined") ? backend.texts.get("agentJoined").getAsString() : "{{agent}} joined"; break;
                case "agent-left": text = backend.texts.has("agentLeft") ? backend.texts.get("agentLeft").getAsString() : "{{agent}} left"; break;
                case "ticket-closed": text = backend.texts.has("ticketClosed") ? backend.texts.get("ticketClosed").getAsString() : "Ticket closed"; break;
                default: throw new IllegalArgumentException("send \"text\" or a \"message\" content object");
            }
            text = text.replace("{{agent}}", agent);
        }
        JsonObject content = new JsonObject();
        content.addProperty("type", "text");
        content.addProperty("text", text);
        return content;
    }

    /** text, image, quickresponse or carddeck content as the SDK parses it; defaults filled in. */
    private JsonObject validAgentContent(JsonObject in) {
        String type = str(in, "type");
        if (type == null) throw new IllegalArgumentException("message.type is required");
        switch (type) {
            case "text": {
                String text = str(in, "text");
                if (text == null || text.isEmpty()) throw new IllegalArgumentException("a text message needs text");
                JsonObject out = new JsonObject();
                out.addProperty("type", "text");
                out.addProperty("text", text);
                return out;
            }
            case "image":
                return imageContent(in);
            case "quickresponse": {
                JsonObject out = in.deepCopy();
                String text = str(out, "text");
                if (text == null || text.isEmpty()) throw new IllegalArgumentException("a quickresponse needs text");
                if (!out.has("quick_replies") || !out.get("quick_replies").isJsonArray() || out.getAsJsonArray("quick_replies").size() == 0) {
                    throw new IllegalArgumentException("a quickresponse needs quick_replies");
                }
                if (out.getAsJsonArray("quick_replies").size() > 10) throw new IllegalArgumentException("at most 10 quick_replies");
                for (JsonElement r : out.getAsJsonArray("quick_replies")) {
                    if (!r.isJsonObject() || str(r.getAsJsonObject(), "title") == null) throw new IllegalArgumentException("each quick reply needs a title");
                    JsonObject ro = r.getAsJsonObject();
                    if (str(ro, "type") == null) ro.addProperty("type", "text");
                    if (str(ro, "payload") == null) ro.addProperty("payload", str(ro, "title"));
                    if (!ro.has("selected")) ro.addProperty("selected", false);
                }
                return out;
            }
            case "carddeck": {
                JsonObject out = in.deepCopy();
                if (!out.has("cards") || !out.get("cards").isJsonArray() || out.getAsJsonArray("cards").size() == 0) {
                    throw new IllegalArgumentException("a carddeck needs cards");
                }
                for (JsonElement card : out.getAsJsonArray("cards")) {
                    if (!card.isJsonObject() || str(card.getAsJsonObject(), "title") == null) throw new IllegalArgumentException("each card needs a title");
                    JsonObject co = card.getAsJsonObject();
                    if (!co.has("buttons")) co.add("buttons", new JsonArray());
                    for (JsonElement b : co.getAsJsonArray("buttons")) {
                        JsonObject bo = b.getAsJsonObject();
                        String bt = str(bo, "type");
                        if (bt == null || !BUTTON_TYPES.contains(bt)) throw new IllegalArgumentException("button type must be one of " + BUTTON_TYPES);
                        if (str(bo, "title") == null) throw new IllegalArgumentException("each button needs a title");
                        if (bt.equals("web_url") && str(bo, "url") == null) throw new IllegalArgumentException("a web_url button needs url");
                        if (!bt.equals("web_url") && str(bo, "payload") == null && str(bo, "postback") == null) {
                            throw new IllegalArgumentException("a " + bt + " button needs payload");
                        }
                        // The SDK reads a call button's number from "postback" and a postback
                        // button's value from "payload": fill both from whichever was given.
                        if (!bt.equals("web_url")) {
                            if (str(bo, "payload") == null) bo.addProperty("payload", str(bo, "postback"));
                            if (str(bo, "postback") == null) bo.addProperty("postback", str(bo, "payload"));
                        }
                        if (!bo.has("selected")) bo.addProperty("selected", false);
                    }
                }
                return out;
            }
            default:
                throw new IllegalArgumentException("message.type must be text, image, quickresponse or carddeck");
        }
    }

    // ---------------------------------------------------------------- read-outs (caller holds the lock)

    private List<Conversation> of(String cuid) {
        List<Conversation> out = new ArrayList<>();
        for (Conversation c : conversations.values()) if (c.cuid.equals(cuid)) out.add(c);
        return out;
    }

    private static boolean incomingUnread(JsonObject m) {
        if ("internal".equals(str(m, "messageType"))) return false;
        for (JsonElement r : m.getAsJsonArray("roles")) if ("customer".equals(r.getAsString())) return false;
        return m.get("read").getAsInt() != 1;
    }

    int unreadCount(String cuid) {
        int n = 0;
        for (Conversation c : of(cuid)) for (JsonObject m : c.messages) if (incomingUnread(m)) n++;
        return n;
    }

    int openCount(String cuid) {
        int n = 0;
        for (Conversation c : of(cuid)) if (c.open) n++;
        return n;
    }

    int bonusCount(String cuid) {
        int n = 0;
        for (Conversation c : of(cuid)) for (JsonObject m : c.messages) if ("bonus-presented".equals(str(m, "messageType"))) n++;
        return n;
    }

    int socketCount(String cuid) {
        int n = 0;
        for (Connection c : connections) if (c.cuid.equals(cuid)) n++;
        return n;
    }

    /** TicketEntity items, newest activity first; without {@code all} only the 20 most recent. */
    JsonArray tickets(String cuid, boolean all) {
        List<Conversation> list = of(cuid);
        list.sort(Comparator.comparing(Conversation::lastActivity).thenComparing(c -> c.id).reversed());
        JsonArray out = new JsonArray();
        for (Conversation c : list) {
            if (!all && out.size() >= RECENT_TICKETS) break;
            int waiting = 0;
            int bonuses = 0;
            String subject = null;
            for (JsonObject m : c.messages) {
                if (incomingUnread(m)) waiting++;
                if ("bonus-presented".equals(str(m, "messageType"))) bonuses++;
                boolean fromCustomer = false;
                for (JsonElement r : m.getAsJsonArray("roles")) fromCustomer |= "customer".equals(r.getAsString());
                if (subject == null && fromCustomer) {
                    JsonObject content = m.getAsJsonObject("message");
                    subject = "text".equals(str(content, "type")) ? str(content, "text")
                            : str(backend.texts, "imageSubject");
                }
            }
            if (subject == null) subject = str(backend.texts, "defaultSubject");
            if (subject == null) subject = "";
            subject = subject.replaceAll("\\s+", " ").trim();
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("subject", StubBackend.abbreviate(subject, 80));
            t.addProperty("status", c.open ? "OPEN" : "CLOSED");
            t.addProperty("messagesWaiting", waiting);
            t.addProperty("bonuses", bonuses);
            t.addProperty("assigneeName", c.assignee == null ? "" : c.assignee);
            t.addProperty("lastMessageTime", c.lastActivity());
            t.addProperty("openedTime", c.openedAt);
            t.addProperty("closedTime", c.closedAt == null ? "" : c.closedAt);
            out.add(t);
        }
        return out;
    }

    /** Every conversation of the customer with its messages; {{base}} replaced by {@code base}. */
    JsonArray conversationsJson(String cuid, String base) {
        JsonArray out = new JsonArray();
        for (Conversation c : of(cuid)) {
            JsonObject o = new JsonObject();
            o.addProperty("conversationId", String.valueOf(c.id));
            o.addProperty("status", c.open ? "OPEN" : "CLOSED");
            o.addProperty("openedAt", c.openedAt);
            o.addProperty("closedAt", c.closedAt);
            o.addProperty("assignee", c.assignee);
            o.addProperty("userId", c.userId);
            o.addProperty("appId", c.appId);
            o.add("userAttributes", c.userAttributes == null ? null : c.userAttributes.deepCopy());
            JsonArray ms = new JsonArray();
            for (JsonObject m : c.messages) ms.add(m.deepCopy());
            o.add("messages", ms);
            out.add(o);
        }
        return BASE_MARK.equals(base) ? out : JsonParser.parseString(GSON.toJson(out).replace(BASE_MARK, base)).getAsJsonArray();
    }

    // ---------------------------------------------------------------- payload lookup

    /**
     * The first value stored under {@code key} anywhere in the event args (depth first). The SDK
     * wraps each payload in an envelope whose key names are its own business, and may nest a
     * payload as a JSON string; both are looked through.
     */
    static JsonElement find(JsonElement root, String key) {
        if (root == null || root.isJsonNull()) return null;
        if (root.isJsonPrimitive()) {
            String s = root.getAsString().trim();
            if ((s.startsWith("{") && s.endsWith("}")) || (s.startsWith("[") && s.endsWith("]"))) {
                try {
                    return find(JsonParser.parseString(s), key);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return null;
        }
        if (root.isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray()) {
                JsonElement hit = find(e, key);
                if (hit != null) return hit;
            }
            return null;
        }
        JsonObject o = root.getAsJsonObject();
        if (o.has(key) && !o.get(key).isJsonNull()) return parsedIfJson(o.get(key));
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement hit = find(e.getValue(), key);
            if (hit != null) return hit;
        }
        return null;
    }

    /** A string holding a JSON object or array is returned parsed; anything else as it is. */
    private static JsonElement parsedIfJson(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        String s = e.getAsString().trim();
        if ((s.startsWith("{") && s.endsWith("}")) || (s.startsWith("[") && s.endsWith("]"))) {
            try {
                return JsonParser.parseString(s);
            } catch (RuntimeException ignored) {
                return e;
            }
        }
        return e;
    }

    private static String asString(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
