/*
 * STAND-IN for the helpdesk server that the SoldaNix SDK talks to (the real one cannot be had).
 * Test-only code: the root pom adds stubs/backend/src/main/java as test sources, so none of it
 * ends up in the SDK jar.
 *
 * One Jetty 9.4 server on 127.0.0.1 serves the SDK's HTTP API (/v1/agent/... and the async-http
 * twins /v1/soldanix/...), the events and actions endpoints, the FAQ, landing and VIP pages,
 * uploaded files, and the socket.io 0.9 chat socket (StubChat) on the same port. State is kept in
 * memory; content (apps, app settings, FAQ, page templates, texts) comes from
 * com/soldanix/stub/backend-data.json on the class path, or from a file given to start/main.
 * A small control API under /stub/ does what an agent's console would do.
 */
package com.soldanix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/** The stub helpdesk server: lifecycle, HTTP endpoints and the accessors tests read back. */
public final class StubBackend {

    // ---------------------------------------------------------------- records read by tests

    /** One POST to /v1/data/{key}/events/{name}[/{eventId}]. */
    public record RecordedEvent(String key, String name, String eventId, JsonElement body, String cuid, String receivedAt) {}

    /** One FAQ vote or comment (POST /v1/agent/event). */
    public record Feedback(long feedbackId, String cuid, int faqId, int faqI18nId, boolean positive, String message, String receivedAt) {}

    /** One in-app action report (POST /v1/actions/{id}/{ack|fault}). */
    public record ActionReport(String actionId, String result, JsonElement body, String cuid, String receivedAt) {}

    /** One file received by file_upload; {@code url} is where the stub serves it back. */
    public record UploadedFile(String fileId, String cuid, String fileName, String contentType, byte[] bytes, String url) {}

    // ---------------------------------------------------------------- state

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final String BASE_MARK = "{{base}}";
    private static final long MAX_UPLOAD = 10L * 1024 * 1024;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern CUID = Pattern.compile("(?:^|[;,\\s])cuid=([^;,\\s]+)");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern ENCODED_FORM = Pattern.compile("^[A-Za-z0-9._~*\\-%+&=]*$");

    /** Guards every piece of state below and in StubChat. */
    final Object lock = new Object();

    static final class Customer {
        final String cuid;
        final String appId;
        final String customerId;   // null for an anonymous (device-only) customer
        String idfa;
        final long customerAppId;
        String firstName = "";
        String lastName = "";
        String email = "";
        final Map<String, String> customProperties = new LinkedHashMap<>();
        Map<String, String> device = new LinkedHashMap<>();
        final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
        long sessionStartId;

        Customer(String cuid, String appId, String customerId, String idfa, long customerAppId) {
            this.cuid = cuid;
            this.appId = appId;
            this.customerId = customerId;
            this.idfa = idfa;
            this.customerAppId = customerAppId;
        }
    }

    static final class FaqItemData {
        final int id;
        final int i18nId;
        final boolean restricted;
        final String title;
        final String body;
        final String text;   // body without tags, for search and previews
        final int categoryId;
        int positive;
        int negative;

        FaqItemData(int categoryId, JsonObject o) {
            this.categoryId = categoryId;
            this.id = o.get("id").getAsInt();
            this.i18nId = o.has("faq_item_i18n_id") ? o.get("faq_item_i18n_id").getAsInt() : id;
            this.restricted = o.has("restricted") && o.get("restricted").getAsBoolean();
            this.title = o.get("title").getAsString();
            this.body = o.has("body") ? o.get("body").getAsString() : "";
            this.text = plainText(body);
            JsonObject votes = o.has("votes") ? o.getAsJsonObject("votes") : new JsonObject();
            this.positive = votes.has("positive") ? votes.get("positive").getAsInt() : 0;
            this.negative = votes.has("negative") ? votes.get("negative").getAsInt() : 0;
        }
    }

    record FaqCategoryData(int id, String name, List<FaqItemData> items) {}

    // content (from the data file)
    private final Map<String, String> apiKeyByAppId = new LinkedHashMap<>();
    private final JsonObject appSettings;
    final JsonObject texts;
    private final JsonObject feedbackTexts;
    private final JsonObject pages;
    final String agentName;
    private final List<FaqCategoryData> faqCategories = new ArrayList<>();
    private final List<Integer> topQuestions = new ArrayList<>();

    // runtime state
    private final Map<String, Customer> customers = new LinkedHashMap<>();          // by cuid
    private final Map<String, String> cuidByIdentity = new HashMap<>();              // appId \n identity
    private final List<RecordedEvent> events = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<String, Boolean> votes = new HashMap<>();                      // cuid \n faqId
    private final List<ActionReport> actions = new ArrayList<>();
    private final Map<String, UploadedFile> files = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long nextCustomerAppId = 5001;
    private long nextSessionStartId = 9001;
    private long nextFeedbackId = 1;

    final StubChat chat;
    private final Server server;
    private int port;

    // ---------------------------------------------------------------- lifecycle

    private StubBackend(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            apiKeyByAppId.put(app.get("appId").getAsString(), str(app, "apiKey"));
        }
        appSettings = data.getAsJsonObject("appSettings");
        texts = data.has("texts") ? data.getAsJsonObject("texts") : new JsonObject();
        feedbackTexts = data.has("feedback") ? data.getAsJsonObject("feedback") : new JsonObject();
        pages = data.getAsJsonObject("pages");
        agentName = data.has("agent") ? str(data.getAsJsonObject("agent"), "name") : "Agent";
        JsonObject faq = data.getAsJsonObject("faq");
        for (JsonElement e : faq.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            int cid = c.get("id").getAsInt();
            List<FaqItemData> items = new ArrayList<>();
            for (JsonElement i : c.getAsJsonArray("items")) items.add(new FaqItemData(cid, i.getAsJsonObject()));
            faqCategories.add(new FaqCategoryData(cid, c.get("name").getAsString(), items));
        }
        if (faq.has("top_questions")) for (JsonElement e : faq.getAsJsonArray("top_questions")) topQuestions.add(e.getAsInt());
        chat = new StubChat(this);
        server = new Server();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the data file from the class path. */
    public static StubBackend start(int port) {
        return start(port, null);
    }

    /** Starts on 127.0.0.1 with the given data file (null = the one on the class path). */
    public static StubBackend start(int port, Path dataFile) {
        StubBackend backend = new StubBackend(loadData(dataFile));
        try {
            backend.startServer(port);
        } catch (Exception e) {
            backend.stop();
            throw new IllegalStateException("stub backend could not start on port " + port, e);
        }
        return backend;
    }

    private void startServer(int requestedPort) throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(requestedPort);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        ServletHolder holder = new ServletHolder(new Dispatcher());
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(
                System.getProperty("java.io.tmpdir"), MAX_UPLOAD, MAX_UPLOAD + 65536, 65536));
        context.addServlet(holder, "/*");
        server.setHandler(context);
        server.start();
        port = connector.getLocalPort();
        chat.startHeartbeats();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public int port() {
        return port;
    }

    public void stop() {
        chat.stop();
        try {
            server.stop();
        } catch (Exception ignored) {
            // already stopped
        }
    }

    /** Drops every customer, conversation, event, upload and vote; keeps the content. */
    public void reset() {
        synchronized (lock) {
            customers.clear();
            cuidByIdentity.clear();
            events.clear();
            feedback.clear();
            votes.clear();
            actions.clear();
            files.clear();
            requests.clear();
            chat.clear();
        }
    }

    /**
     * {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.soldanix.stub.StubBackend [-Dexec.args="PORT [DATAFILE]"]}
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8089);
        Path data = args.length > 1 ? Paths.get(args[1]) : null;
        StubBackend backend = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Stub helpdesk backend: " + backend.baseUrl());
        synchronized (backend.lock) {
            backend.apiKeyByAppId.forEach((app, key) -> System.out.println("  app id " + app + "  api key " + key));
        }
        System.out.println("  agent console: POST " + backend.baseUrl() + "stub/agent/{customer}/message  {\"text\":\"...\"}");
        backend.server.join();
    }

    private static JsonObject loadData(Path dataFile) {
        try {
            if (dataFile != null) {
                try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            InputStream in = StubBackend.class.getResourceAsStream("backend-data.json");
            if (in == null) throw new IllegalStateException("com/soldanix/stub/backend-data.json is not on the class path");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stub backend data file", e);
        }
    }

    // ---------------------------------------------------------------- accessors for tests

    /** Every request seen, as "METHOD /path?query -> status", oldest first. */
    public List<String> requests() {
        synchronized (lock) {
            return new ArrayList<>(requests);
        }
    }

    /** Events posted under one key (api key / client data key), oldest first. */
    public List<RecordedEvent> events(String key) {
        synchronized (lock) {
            List<RecordedEvent> out = new ArrayList<>();
            for (RecordedEvent e : events) if (e.key().equals(key)) out.add(e);
            return out;
        }
    }

    public List<RecordedEvent> events() {
        synchronized (lock) {
            return new ArrayList<>(events);
        }
    }

    /** cuids of every customer that logged in, in login order. */
    public List<String> customers() {
        synchronized (lock) {
            return new ArrayList<>(customers.keySet());
        }
    }

    /** The cuid for a cuid, a customer_id or an idfa; null when nobody matches. */
    public String cuidOf(String customer) {
        synchronized (lock) {
            Customer c = findCustomer(customer);
            return c == null ? null : c.cuid;
        }
    }

    /** first_name / last_name / email (those set) plus the custom properties (extprop__* keys as sent). */
    public Map<String, String> customerProperties(String customer) {
        synchronized (lock) {
            Customer c = findCustomer(customer);
            if (c == null) return Collections.emptyMap();
            Map<String, String> out = new LinkedHashMap<>();
            if (!c.firstName.isEmpty()) out.put("first_name", c.firstName);
            if (!c.lastName.isEmpty()) out.put("last_name", c.lastName);
            if (!c.email.isEmpty()) out.put("email", c.email);
            out.putAll(c.customProperties);
            return out;
        }
    }

    /** The form fields of the customer's last initialize_device (reg_id, dpid, os, ...). */
    public Map<String, String> deviceFields(String customer) {
        synchronized (lock) {
            Customer c = findCustomer(customer);
            return c == null ? Collections.emptyMap() : new LinkedHashMap<>(c.device);
        }
    }

    public List<Feedback> feedback() {
        synchronized (lock) {
            return new ArrayList<>(feedback);
        }
    }

    public List<ActionReport> actionReports() {
        synchronized (lock) {
            return new ArrayList<>(actions);
        }
    }

    public List<UploadedFile> uploadedFiles() {
        synchronized (lock) {
            return new ArrayList<>(files.values());
        }
    }

    public UploadedFile uploadedFile(String fileId) {
        synchronized (lock) {
            return files.get(fileId);
        }
    }

    /** A file that an agent attaches (what the agent's console uploads); send it with its fileId. */
    public UploadedFile agentFile(String fileName, String contentType, byte[] bytes) {
        String fileId = randomId(12);
        UploadedFile f = new UploadedFile(fileId, "agent", fileName, contentType, bytes, "/files/" + fileId + "/" + fileName);
        synchronized (lock) {
            files.put(fileId, f);
        }
        return f;
    }

    /** The customer's conversations with all their messages (a copy), oldest first. */
    public JsonArray conversations(String customer) {
        synchronized (lock) {
            Customer c = findCustomer(customer);
            return c == null ? new JsonArray() : chat.conversationsJson(c.cuid, baseUrl().substring(0, baseUrl().length() - 1));
        }
    }

    /** What POST /stub/agent/{customer}/message does; returns its answer body. */
    public JsonObject postAgentMessage(String customer, JsonObject message) {
        String base = baseUrl().substring(0, baseUrl().length() - 1);
        Reply r = chat.agentMessage(customer, message, base);
        if (r.status >= 300) throw new IllegalArgumentException(r.status + " " + r.json);
        return JsonParser.parseString(r.json.replace(BASE_MARK, base)).getAsJsonObject();
    }

    /** Open chat sockets of the customer. */
    public int socketCount(String customer) {
        synchronized (lock) {
            Customer c = findCustomer(customer);
            return c == null ? 0 : chat.socketCount(c.cuid);
        }
    }

    /** Polls {@code condition} every 20 ms until it holds or {@code timeoutMillis} pass. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() >= end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    // ---------------------------------------------------------------- customers

    /** By cuid, customer_id or idfa. Caller holds the lock. */
    Customer findCustomer(String key) {
        if (key == null) return null;
        Customer c = customers.get(key);
        if (c != null) return c;
        for (Customer x : customers.values()) if (key.equals(x.customerId)) return x;
        for (Customer x : customers.values()) if (key.equals(x.idfa)) return x;
        return null;
    }

    /** The customer of the request's cuid cookie. Caller holds the lock. */
    Customer customerOf(HttpServletRequest req) {
        String cuid = cuidFromCookies(req.getHeaders("Cookie"));
        return cuid == null ? null : customers.get(cuid);
    }

    static String cuidFromCookies(Enumeration<String> headers) {
        if (headers == null) return null;
        while (headers.hasMoreElements()) {
            String cuid = cuidFromCookie(headers.nextElement());
            if (cuid != null) return cuid;
        }
        return null;
    }

    static String cuidFromCookie(String header) {
        if (header == null) return null;
        Matcher m = CUID.matcher(header);
        return m.find() ? m.group(1) : null;
    }

    boolean knownCuid(String cuid) {
        synchronized (lock) {
            return cuid != null && customers.containsKey(cuid);
        }
    }

    String customerName(String cuid) {
        Customer c = customers.get(cuid);
        if (c == null) return "";
        return (c.firstName + " " + c.lastName).trim();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A status and a body; json may be null for an empty body. */
    record Reply(int status, String json, String contentType, Map<String, String> headers, byte[] bytes) {
        Reply(int status, String json) {
            this(status, json, "application/json; charset=utf-8", new LinkedHashMap<>(), null);
        }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, GSON.toJson(body));
    }

    static Reply error(int status, String code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", inner);
        return json(status, o);
    }

    static Reply ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return json(200, o);
    }

    /** The one servlet: websocket upgrades go to StubChat, everything else to route(). */
    private final class Dispatcher extends WebSocketServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void configure(WebSocketServletFactory factory) {
            chat.configure(factory);
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException, javax.servlet.ServletException {
            String upgrade = req.getHeader("Upgrade");
            if (upgrade != null && upgrade.equalsIgnoreCase("websocket")) {
                logRequest(req, "(websocket upgrade)");
                super.service(req, resp);
                return;
            }
            Reply r;
            try {
                r = route(req);
            } catch (Exception e) {
                r = error(500, "internal", String.valueOf(e));
            }
            logRequest(req, String.valueOf(r.status));
            resp.setStatus(r.status);
            r.headers.forEach(resp::setHeader);
            String base = baseOf(req);
            if (r.bytes != null) {
                resp.setContentType(r.contentType);
                resp.setContentLength(r.bytes.length);
                resp.getOutputStream().write(r.bytes);
            } else if (r.json != null && r.status != 204 && r.status != 304 && r.status != 412) {
                byte[] out = r.json.replace(BASE_MARK, base).getBytes(StandardCharsets.UTF_8);
                resp.setContentType(r.contentType);
                resp.setContentLength(out.length);
                resp.getOutputStream().write(out);
            }
        }
    }

    private void logRequest(HttpServletRequest req, String outcome) {
        String q = req.getQueryString();
        synchronized (lock) {
            requests.add(req.getMethod() + " " + req.getRequestURI() + (q == null ? "" : "?" + q) + " -> " + outcome);
        }
    }

    /** scheme://host[:port] of the request, so absolute URLs point back where the client came from. */
    static String baseOf(HttpServletRequest req) {
        String host = req.getHeader("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + req.getLocalPort();
        return req.getScheme() + "://" + host;
    }

    private static final Pattern API = Pattern.compile("^/v1/(agent|soldanix)/(.+)$");
    private static final Pattern FAQ_PAGE = Pattern.compile("^/v1/(?:agent|soldanix)/(\\d+)/faq$|^/pages/faq/(\\d+)$");
    private static final Pattern EVENTS = Pattern.compile("^/v1/data/([^/]+)/events/([^/]+)(?:/([^/]+))?$");
    private static final Pattern ACTIONS = Pattern.compile("^/v1/actions/([^/]+)/([^/]+)$");
    private static final Pattern FILES = Pattern.compile("^/files/([^/]+)(?:/[^/]*)?$");
    private static final Pattern HANDSHAKE = Pattern.compile("^(?:/.*)?/socket\\.io/1$");
    private static final Pattern AGENT = Pattern.compile("^/stub/agent/([^/]+)/(message|conversations)$");

    private Reply route(HttpServletRequest req) throws Exception {
        String path = req.getRequestURI().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String method = req.getMethod();
        Matcher m;

        if ((m = FAQ_PAGE.matcher(path)).matches() && method.equals("GET")) {
            return faqPage(req, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        if ((m = API.matcher(path)).matches()) {
            String op = m.group(2);
            switch (op) {
                case "mobile_content/log_in": return method.equals("POST") ? logIn(req) : notAllowed();
                case "mobile_content/initialize_device": return method.equals("POST") ? initializeDevice(req) : notAllowed();
                case "mobile_content/my_tickets": return method.equals("GET") ? myTickets(req) : notAllowed();
                case "mobile_content/set_customer_properties": return method.equals("POST") ? setCustomerProperties(req) : notAllowed();
                case "mobile_content/file_upload": return method.equals("POST") ? fileUpload(req) : notAllowed();
                case "faqs": return searchFaqs(req);
                case "event": return method.equals("POST") ? faqFeedback(req) : notAllowed();
                default: return error(404, "not_found", "no such endpoint: " + path);
            }
        }
        if ((m = EVENTS.matcher(path)).matches()) {
            return method.equals("POST") ? event(req, m.group(1), m.group(2), m.group(3)) : notAllowed();
        }
        if ((m = ACTIONS.matcher(path)).matches()) {
            return method.equals("POST") ? action(req, m.group(1), m.group(2)) : notAllowed();
        }
        if ((m = FILES.matcher(path)).matches()) {
            return method.equals("GET") ? file(m.group(1)) : notAllowed();
        }
        if (path.equals("/pages/landing") && method.equals("GET")) return landingPage(req);
        if (path.equals("/pages/vip-lounge") && method.equals("GET")) return vipLoungePage(req);
        if (HANDSHAKE.matcher(path).matches()) {
            return method.equals("GET") ? chat.handshake(req) : notAllowed();
        }
        if ((m = AGENT.matcher(path)).matches()) {
            if (m.group(2).equals("message")) {
                if (!method.equals("POST")) return notAllowed();
                JsonObject body;
                try {
                    body = JsonParser.parseString(readBody(req)).getAsJsonObject();
                } catch (RuntimeException e) {
                    return error(400, "bad_json", "the body must be a JSON object");
                }
                return chat.agentMessage(m.group(1), body, baseOf(req));
            }
            synchronized (lock) {
                Customer c = findCustomer(m.group(1));
                if (c == null) return error(404, "unknown_customer", "no customer " + m.group(1));
                return json(200, chat.conversationsJson(c.cuid, BASE_MARK));
            }
        }
        if (path.equals("/stub/state") && method.equals("GET")) return state();
        return error(404, "not_found", "no such endpoint: " + path);
    }

    private static Reply notAllowed() {
        return error(405, "method_not_allowed", "method not allowed");
    }

    static String readBody(HttpServletRequest req) throws IOException {
        return new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * application/x-www-form-urlencoded, read by hand: the OkHttp client writes names and values
     * without percent-encoding, the async-http client encodes them. A body made only of characters an
     * encoder leaves alone is decoded; one with raw ':', '@', spaces etc. is taken as it is.
     */
    static Map<String, String> readForm(HttpServletRequest req) throws IOException {
        String body = readBody(req);
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) return form;
        boolean encoded = ENCODED_FORM.matcher(body).matches();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(encoded ? decode(name) : name, encoded ? decode(value) : value);
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull() || !o.get(key).isJsonPrimitive()) return null;
        return o.get(key).getAsString();
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String etagOf(String content) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("\"");
            for (int i = 0; i < 10; i++) sb.append(String.format("%02x", d[i]));
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** If-None-Match holds the ETag (quotes and W/ ignored, lists allowed). */
    static boolean matchesEtag(String ifNoneMatch, String etag) {
        if (ifNoneMatch == null) return false;
        String want = etag.replace("\"", "");
        for (String t : ifNoneMatch.split(",")) {
            String v = t.trim();
            if (v.startsWith("W/")) v = v.substring(2);
            if (v.replace("\"", "").equals(want) || v.equals("*")) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- log_in, initialize_device

    private Reply logIn(HttpServletRequest req) throws IOException {
        Map<String, String> form = readForm(req);
        String appId = form.get("app_id");
        String idfa = form.get("idfa");
        String customerId = form.get("customer_id");
        if (appId == null || appId.isEmpty() || idfa == null || idfa.isEmpty()) {
            return error(400, "missing_field", "app_id and idfa are required");
        }
        if (customerId != null && customerId.isEmpty()) customerId = null;
        Customer c;
        synchronized (lock) {
            if (!apiKeyByAppId.containsKey(appId)) {
                return error(403, "unknown_app_id", "Unknown application id '" + appId + "'");
            }
            String identity = appId + "\n" + (customerId != null ? "customer:" + customerId : "device:" + idfa);
            String cuid = cuidByIdentity.get(identity);
            c = cuid == null ? null : customers.get(cuid);
            if (c == null) {
                c = new Customer(randomId(16), appId, customerId, idfa, nextCustomerAppId++);
                customers.put(c.cuid, c);
                cuidByIdentity.put(identity, c.cuid);
            }
            c.idfa = idfa;
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        body.addProperty("customerAppId", c.customerAppId);
        Reply r = json(200, body);
        r.headers().put("Set-Cookie", "cuid=" + c.cuid + "; Path=/; HttpOnly");
        return r;
    }

    private Reply initializeDevice(HttpServletRequest req) throws IOException {
        Map<String, String> form = readForm(req);
        synchronized (lock) {
            Customer c = customerOf(req);
            if (c == null) return error(401, "not_logged_in", "log in first: no valid cuid cookie");
            String appId = form.get("app_id");
            if (appId != null && !appId.isEmpty() && !appId.equals(c.appId)) {
                return error(403, "app_mismatch", "app_id '" + appId + "' does not belong to this session");
            }
            c.device = new LinkedHashMap<>(form);
            String dpid = form.getOrDefault("dpid", c.idfa);
            c.devices.put(dpid == null ? "" : dpid, c.device);
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (e.getKey().startsWith("extprop__")) c.customProperties.put(e.getKey(), e.getValue());
            }
            if (nonEmpty(form.get("first_name"))) c.firstName = form.get("first_name");
            if (nonEmpty(form.get("last_name"))) c.lastName = form.get("last_name");
            if (nonEmpty(form.get("email"))) c.email = form.get("email");

            JsonObject session = sessionJson(c);
            String etag = etagOf(GSON.toJson(session).replace(BASE_MARK, baseOf(req)));
            if (matchesEtag(req.getHeader("If-None-Match"), etag)) {
                Reply r = new Reply(412, null);
                r.headers().put("ETag", etag);
                return r;
            }
            // A full init ("no_session" not true) opens a new usage session.
            if (!"true".equalsIgnoreCase(form.get("no_session")) || c.sessionStartId == 0) {
                c.sessionStartId = nextSessionStartId++;
            }
            session.addProperty("sessionStartId", c.sessionStartId);
            Reply r = json(200, session);
            r.headers().put("ETag", etag);
            return r;
        }
    }

    private static boolean nonEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /** The CareSession JSON for a customer, without sessionStartId (which the ETag leaves out). */
    private JsonObject sessionJson(Customer c) {
        JsonObject settings = appSettings.deepCopy();
        settings.addProperty("badgeCount", chat.unreadCount(c.cuid));
        settings.addProperty("userIdentifier", c.customerId != null ? c.customerId : c.idfa);
        JsonObject session = new JsonObject();
        session.add("appSettings", settings);
        session.add("faqs", faqEntity(null, faqCategories, null));
        session.addProperty("customerAppId", c.customerAppId);
        JsonObject customer = new JsonObject();
        customer.addProperty("first_name", c.firstName);
        customer.addProperty("last_name", c.lastName);
        customer.addProperty("email", c.email);
        customer.addProperty("logged_in", c.customerId != null);
        if (c.customerId != null) customer.addProperty("customer_id", c.customerId);
        session.add("customer", customer);
        return session;
    }

    // ---------------------------------------------------------------- customer properties, tickets

    private Reply setCustomerProperties(HttpServletRequest req) throws IOException {
        Map<String, String> form = readForm(req);
        synchronized (lock) {
            Customer c = customerOf(req);
            if (c == null) return error(401, "not_logged_in", "log in first: no valid cuid cookie");
            boolean any = false;
            String email = form.get("email");
            if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) {
                return error(400, "invalid_email", "'" + email + "' is not an email address");
            }
            for (Map.Entry<String, String> e : form.entrySet()) {
                String v = e.getValue() == null ? "" : e.getValue();
                switch (e.getKey()) {
                    case "first_name": c.firstName = v; any = true; break;
                    case "last_name": c.lastName = v; any = true; break;
                    case "email": c.email = v; any = true; break;
                    default:
                        if (e.getKey().startsWith("extprop__")) {
                            c.customProperties.put(e.getKey(), v);
                            any = true;
                        }
                }
            }
            if (!any) return error(400, "no_properties", "send first_name, last_name, email or extprop__* fields");
            return new Reply(204, null);
        }
    }

    private Reply myTickets(HttpServletRequest req) {
        boolean all = "true".equalsIgnoreCase(req.getParameter("all"));
        synchronized (lock) {
            Customer c = customerOf(req);
            if (c == null) return error(401, "not_logged_in", "log in first: no valid cuid cookie");
            JsonArray items = chat.tickets(c.cuid, all);
            JsonObject o = new JsonObject();
            o.addProperty("count", items.size());
            o.add("items", items);
            return json(200, o);
        }
    }

    // ---------------------------------------------------------------- events, actions

    private Reply event(HttpServletRequest req, String key, String name, String eventId) throws IOException {
        JsonElement body;
        try {
            body = JsonParser.parseString(readBody(req));
        } catch (RuntimeException e) {
            return error(400, "bad_json", "the event body must be JSON");
        }
        if (body.isJsonNull()) return error(400, "bad_json", "the event body is empty");
        synchronized (lock) {
            if (!apiKeyByAppId.containsValue(key)) return error(403, "unknown_key", "Unknown data key '" + key + "'");
            Customer c = customerOf(req);
            events.add(new RecordedEvent(key, name, eventId, body, c == null ? null : c.cuid, now()));
            JsonObject o = new JsonObject();
            o.addProperty("status", "ok");
            o.addProperty("event", name);
            o.addProperty("count", events(key).size());
            return json(200, o);
        }
    }

    private Reply action(HttpServletRequest req, String id, String result) throws IOException {
        if (!result.equals("ack") && !result.equals("fault")) {
            return error(400, "bad_result", "the result must be ack or fault, not '" + result + "'");
        }
        JsonElement body;
        try {
            body = JsonParser.parseString(readBody(req));
        } catch (RuntimeException e) {
            return error(400, "bad_json", "the action report must be JSON");
        }
        if (!body.isJsonObject()) return error(400, "bad_json", "the action report must be a JSON object");
        synchronized (lock) {
            Customer c = customerOf(req);
            actions.add(new ActionReport(id, result, body, c == null ? null : c.cuid, now()));
        }
        return ok();
    }

    // ---------------------------------------------------------------- files

    private Reply fileUpload(HttpServletRequest req) throws Exception {
        String cuid;
        synchronized (lock) {
            Customer c = customerOf(req);
            if (c == null) return error(401, "not_logged_in", "log in first: no valid cuid cookie");
            cuid = c.cuid;
        }
        String type = req.getContentType();
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return error(400, "not_multipart", "file_upload takes a multipart body");
        }
        Part filePart = null;
        try {
            for (Part p : req.getParts()) {
                if (p.getSubmittedFileName() != null) {
                    filePart = p;
                    break;
                }
                if (filePart == null) filePart = p;
            }
        } catch (IllegalStateException e) {
            return error(413, "too_large", "files up to " + MAX_UPLOAD + " bytes");
        }
        if (filePart == null) return error(400, "no_file", "the multipart body has no part");
        byte[] bytes;
        try (InputStream in = filePart.getInputStream()) {
            bytes = in.readAllBytes();
        }
        if (bytes.length == 0) return error(400, "empty_file", "the file is empty");
        String name = filePart.getSubmittedFileName();
        name = name == null || name.isEmpty() ? "upload.bin" : name.replaceAll("^.*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String contentType = filePart.getContentType() == null ? "application/octet-stream" : filePart.getContentType();
        String fileId = randomId(12);
        UploadedFile f = new UploadedFile(fileId, cuid, name, contentType, bytes, "/files/" + fileId + "/" + name);
        synchronized (lock) {
            files.put(fileId, f);
        }
        JsonObject o = new JsonObject();
        o.addProperty("fileId", fileId);
        o.addProperty("url", BASE_MARK + f.url());
        o.addProperty("size", bytes.length);
        return json(200, o);
    }

    private Reply file(String fileId) {
        UploadedFile f;
        synchronized (lock) {
            f = files.get(fileId);
        }
        if (f == null) return error(404, "unknown_file", "no file " + fileId);
        return new Reply(200, null, f.contentType(), new LinkedHashMap<>(), f.bytes());
    }

    /** The file's URL path (/files/id/name) or null. Caller holds the lock. */
    String fileUrl(String fileId) {
        UploadedFile f = files.get(fileId);
        return f == null ? null : f.url();
    }

    // ---------------------------------------------------------------- FAQ

    /** FaqEntity JSON: {query, count, categories:[{id,count,name,items:[...]}], top_questions}. */
    private JsonObject faqEntity(String query, List<FaqCategoryData> categories, List<String> terms) {
        JsonArray cats = new JsonArray();
        int total = 0;
        List<Integer> present = new ArrayList<>();
        for (FaqCategoryData cat : categories) {
            JsonArray items = new JsonArray();
            for (FaqItemData item : cat.items()) {
                JsonObject i = new JsonObject();
                i.addProperty("id", item.id);
                i.addProperty("faq_item_i18n_id", item.i18nId);
                i.addProperty("restricted", item.restricted);
                i.addProperty("title", item.title);
                i.addProperty("bodyUrl", BASE_MARK + "/v1/agent/" + item.id + "/faq");
                i.addProperty("preview", terms == null ? escapeHtml(abbreviate(item.text, 140)) : preview(item.text, terms));
                JsonObject v = new JsonObject();
                v.addProperty("positive", item.positive);
                v.addProperty("negative", item.negative);
                i.add("votes", v);
                items.add(i);
                present.add(item.id);
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", cat.id());
            c.addProperty("count", items.size());
            c.addProperty("name", cat.name());
            c.add("items", items);
            cats.add(c);
            total += items.size();
        }
        JsonArray top = new JsonArray();
        for (int id : topQuestions) if (present.contains(id)) top.add(id);
        JsonObject o = new JsonObject();
        o.addProperty("query", query == null ? "" : query);
        o.addProperty("count", total);
        o.add("categories", cats);
        o.add("top_questions", top);
        return o;
    }

    private Reply searchFaqs(HttpServletRequest req) {
        if (customerOfLocked(req) == null) return error(401, "not_logged_in", "log in first: no valid cuid cookie");
        String query = req.getParameter("search");
        if (query == null || query.trim().isEmpty()) return error(400, "missing_search", "the search parameter is required");
        List<String> terms = new ArrayList<>();
        for (String t : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!t.isEmpty()) terms.add(t);
        List<FaqCategoryData> hits = new ArrayList<>();
        synchronized (lock) {
            for (FaqCategoryData cat : faqCategories) {
                List<FaqItemData> found = new ArrayList<>();
                for (FaqItemData item : cat.items()) {
                    String hay = (item.title + " " + item.text).toLowerCase(Locale.ROOT);
                    boolean all = !terms.isEmpty();
                    for (String t : terms) all &= wordStartsAt(hay, t) >= 0;
                    if (all) found.add(item);
                }
                // Items with more hits in the title come first.
                found.sort((a, b) -> Integer.compare(titleHits(b, terms), titleHits(a, terms)));
                if (!found.isEmpty()) hits.add(new FaqCategoryData(cat.id(), cat.name(), found));
            }
            return json(200, faqEntity(query, hits, terms));
        }
    }

    private Customer customerOfLocked(HttpServletRequest req) {
        synchronized (lock) {
            return customerOf(req);
        }
    }

    private static int titleHits(FaqItemData item, List<String> terms) {
        int n = 0;
        String t = item.title.toLowerCase(Locale.ROOT);
        for (String term : terms) if (wordStartsAt(t, term) >= 0) n++;
        return n;
    }

    /** Where a word of {@code text} (lower case) begins with {@code term}; -1 if none does. */
    static int wordStartsAt(String text, String term) {
        for (int i = text.indexOf(term); i >= 0; i = text.indexOf(term, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) return i;
        }
        return -1;
    }

    /** About 160 characters of text around the first hit, HTML-escaped, hits in <em>. */
    static String preview(String text, List<String> terms) {
        String lower = text.toLowerCase(Locale.ROOT);
        int first = -1;
        for (String t : terms) {
            int i = wordStartsAt(lower, t);
            if (i >= 0 && (first < 0 || i < first)) first = i;
        }
        int start = Math.max(0, first < 0 ? 0 : first - 60);
        int end = Math.min(text.length(), start + 160);
        String window = text.substring(start, end);
        StringBuilder out = new StringBuilder(start > 0 ? "…" : "");
        String wl = window.toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < window.length()) {
            String hit = null;
            boolean wordStart = i == 0 || !Character.isLetterOrDigit(wl.charAt(i - 1));
            for (String t : terms) if (wordStart && wl.startsWith(t, i) && (hit == null || t.length() > hit.length())) hit = t;
            if (hit != null) {
                out.append("<em>").append(escapeHtml(window.substring(i, i + hit.length()))).append("</em>");
                i += hit.length();
            } else {
                out.append(escapeHtml(String.valueOf(window.charAt(i))));
                i++;
            }
        }
        if (end < text.length()) out.append("…");
        return out.toString();
    }

    private FaqItemData faqItem(int id) {
        for (FaqCategoryData c : faqCategories) for (FaqItemData i : c.items()) if (i.id == id) return i;
        return null;
    }

    private FaqItemData faqItemByI18n(int i18nId) {
        for (FaqCategoryData c : faqCategories) for (FaqItemData i : c.items()) if (i.i18nId == i18nId) return i;
        return null;
    }

    private Reply faqFeedback(HttpServletRequest req) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(readBody(req)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "bad_json", "the event must be a JSON object");
        }
        if (!"faq.feedback".equals(str(body, "type"))) {
            return error(400, "unknown_event", "unknown event type '" + str(body, "type") + "'");
        }
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        if (data == null || !data.has("faqI18nId") || !data.has("positive")) {
            return error(400, "missing_field", "data.faqI18nId and data.positive are required");
        }
        int i18nId = data.get("faqI18nId").getAsInt();
        boolean positive = data.get("positive").getAsBoolean();
        String message = str(data, "message");
        synchronized (lock) {
            Customer c = customerOf(req);
            if (c == null) return error(401, "not_logged_in", "log in first: no valid cuid cookie");
            FaqItemData item = faqItemByI18n(i18nId);
            if (item == null) return error(404, "unknown_faq", "no FAQ item with i18n id " + i18nId);
            // One vote per customer and item: a new vote replaces the old one.
            Boolean before = votes.put(c.cuid + "\n" + item.id, positive);
            if (before == null || before != positive) {
                if (before != null) {
                    if (before) item.positive--; else item.negative--;
                }
                if (positive) item.positive++; else item.negative++;
            }
            long id = nextFeedbackId++;
            feedback.add(new Feedback(id, c.cuid, item.id, i18nId, positive, message, now()));
            JsonObject texts = feedbackTexts.has(positive ? "positive" : "negative")
                    ? feedbackTexts.getAsJsonObject(positive ? "positive" : "negative") : new JsonObject();
            JsonObject result = new JsonObject();
            result.addProperty("feedbackId", id);
            result.addProperty("type", positive ? "positive" : "negative");
            result.addProperty("title", texts.has("title") ? texts.get("title").getAsString() : "");
            result.addProperty("message", texts.has("message") ? texts.get("message").getAsString() : "");
            JsonObject out = new JsonObject();
            out.addProperty("type", "faq.feedback");
            out.add("data", data);
            out.add("result", result);
            return json(200, out);
        }
    }

    // ---------------------------------------------------------------- pages

    /** 200 with an ETag, or 304 when If-None-Match already names this content. */
    private Reply page(HttpServletRequest req, String html) {
        String filled = html.replace(BASE_MARK, baseOf(req));
        String etag = etagOf(filled);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("ETag", etag);
        headers.put("Cache-Control", "no-cache");
        if (matchesEtag(req.getHeader("If-None-Match"), etag)) return new Reply(304, null, "text/html; charset=utf-8", headers, null);
        return new Reply(200, null, "text/html; charset=utf-8", headers, filled.getBytes(StandardCharsets.UTF_8));
    }

    private Reply faqPage(HttpServletRequest req, int id) {
        synchronized (lock) {
            FaqItemData item = faqItem(id);
            if (item == null) return error(404, "unknown_faq", "no FAQ item " + id);
            JsonObject fb = path(appSettings, "app", "faq", "feedback");
            StringBuilder related = new StringBuilder();
            for (FaqCategoryData c : faqCategories) {
                if (c.id() != item.categoryId) continue;
                for (FaqItemData other : c.items()) {
                    if (other.id == item.id || other.restricted) continue;
                    if (related.length() == 0) related.append("<div id=\"faq-related\"><ul>");
                    related.append("<li><a href=\"soldanix://faq/").append(other.id).append("\">")
                            .append(escapeHtml(other.title)).append("</a></li>");
                }
            }
            if (related.length() > 0) related.append("</ul></div>");
            String html = pages.get("faqItem").getAsString()
                    .replace("{{title}}", escapeHtml(item.title))
                    .replace("{{body}}", item.body)
                    .replace("{{feedbackLabel}}", escapeHtml(textOf(path(fb, "label"), "Was this answer helpful?")))
                    .replace("{{yesText}}", escapeHtml(textOf(path(fb, "yesButton"), "Yes")))
                    .replace("{{noText}}", escapeHtml(textOf(path(fb, "noButton"), "No")))
                    .replace("{{i18nId}}", String.valueOf(item.i18nId))
                    .replace("{{id}}", String.valueOf(item.id))
                    .replace("{{positive}}", String.valueOf(item.positive))
                    .replace("{{negative}}", String.valueOf(item.negative))
                    .replace("{{related}}", related.toString());
            return page(req, html);
        }
    }

    private Reply landingPage(HttpServletRequest req) {
        synchronized (lock) {
            Customer c = customerOf(req);
            String name = c == null ? "" : c.firstName;
            String html = pages.get("landing").getAsString()
                    .replace("{{customerName}}", name.isEmpty() ? "" : ", " + escapeHtml(name))
                    .replace("{{openTickets}}", String.valueOf(c == null ? 0 : chat.openCount(c.cuid)));
            return page(req, html);
        }
    }

    private Reply vipLoungePage(HttpServletRequest req) {
        synchronized (lock) {
            Customer c = customerOf(req);
            String name = c == null ? "" : c.firstName;
            String html = pages.get("vipLounge").getAsString()
                    .replace("{{customerName}}", name.isEmpty() ? "" : ", " + escapeHtml(name))
                    .replace("{{bonuses}}", String.valueOf(c == null ? 0 : chat.bonusCount(c.cuid)));
            return page(req, html);
        }
    }

    private Reply state() {
        synchronized (lock) {
            JsonObject o = new JsonObject();
            JsonArray cs = new JsonArray();
            for (Customer c : customers.values()) {
                JsonObject x = new JsonObject();
                x.addProperty("cuid", c.cuid);
                x.addProperty("appId", c.appId);
                x.addProperty("customerId", c.customerId);
                x.addProperty("idfa", c.idfa);
                x.addProperty("customerAppId", c.customerAppId);
                x.addProperty("name", customerName(c.cuid));
                x.addProperty("email", c.email);
                x.addProperty("sockets", chat.socketCount(c.cuid));
                x.add("conversations", chat.conversationsJson(c.cuid, BASE_MARK));
                cs.add(x);
            }
            o.add("customers", cs);
            o.addProperty("events", events.size());
            o.addProperty("feedback", feedback.size());
            o.addProperty("actionReports", actions.size());
            o.addProperty("files", files.size());
            return json(200, o);
        }
    }

    // ---------------------------------------------------------------- small helpers

    static JsonObject path(JsonObject o, String... keys) {
        JsonObject cur = o;
        for (String k : keys) {
            if (cur == null || !cur.has(k) || !cur.get(k).isJsonObject()) return null;
            cur = cur.getAsJsonObject(k);
        }
        return cur;
    }

    private static String textOf(JsonObject entity, String fallback) {
        String t = str(entity, "text");
        return t == null || t.isEmpty() ? fallback : t;
    }

    static String plainText(String html) {
        String t = html.replaceAll("(?i)<br\\s*/?>|</p>|</li>", " ").replaceAll("<[^>]*>", "");
        t = t.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        return t.replaceAll("\\s+", " ").trim();
    }

    static String abbreviate(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max - 1).trim() + "…";
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonPrimitive jstr(String s) {
        return new JsonPrimitive(s);
    }
}
