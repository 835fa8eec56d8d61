/*
 * Stands in for the game's backend: the servers the SDK talks to over HTTP (the API gateway with
 * its init config, agreement, agreement confirmation, device preferences and config upload; the
 * IP region lookup; the cloud-log store; plain web pages). One small HTTP server on the loopback
 * address answers every placeholder host, which the SDK points at it through
 * HostManager.addReplacedHostPair; the request path decides the endpoint. Answers are computed
 * from the request and the state kept here, which runs read and set through the public methods.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GameBackend {

    /** A game client the server knows, by clientId. Runs may fill the lists and set the fields. */
    public static final class Client {
        public final String clientId;
        public final String appId;
        /** Login types the game offers for binding, e.g. "TAPTAP", "GOOGLE". */
        public final List<String> bindEntries = new ArrayList<>();
        public boolean isXD;
        /** CN pay channel types offered in the checkout (4 Alipay, 3 WeChat, 21 UnionPay), the first recommended. */
        public final List<Integer> payChannels = new ArrayList<>();
        public String logoutUrl;

        Client(String clientId, String appId) {
            this.clientId = clientId;
            this.appId = appId;
        }
    }

    /** A MAC access token of a logged-in user. */
    public static final class Token {
        public final String kid;
        public final String macKey;
        public final String userId;

        Token(String kid, String macKey, String userId) {
            this.kid = kid;
            this.macKey = macKey;
            this.userId = userId;
        }
    }

    /** One agreement confirmation the server accepted. */
    public static final class Confirmation {
        public final String clientId;
        public final String deviceCode;
        public final String agreementRegion;
        public final String agreementVersion;
        public final String userId;
        public final Map<String, Object> extra;

        Confirmation(String clientId, String deviceCode, String agreementRegion, String agreementVersion,
                     String userId, Map<String, Object> extra) {
            this.clientId = clientId;
            this.deviceCode = deviceCode;
            this.agreementRegion = agreementRegion;
            this.agreementVersion = agreementVersion;
            this.userId = userId;
            this.extra = extra;
        }
    }

    private static final Set<String> API_ROUTES = Set.of(
            "GET /api/init/v1/config",
            "GET /api/init/v2/agreement",
            "POST /api/account/v1/agreement/confirm",
            "POST /api/config/v1/device/set",
            "POST /api/v1/config/upload");
    private static final String LOG_STORE_PATH = "/logstores/sdk6-prod/track";
    private static final Pattern MAC_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** Region → every agreement version published there, the current one last. */
    private final Map<String, List<String>> agreementVersions = new HashMap<>();
    /** The region used when a request names none and its address is not in the table. */
    private final String defaultRegion = "DF";
    private final List<Confirmation> confirmations = new ArrayList<>();
    /** Device id → preference type → the settings received, merged. */
    private final Map<String, Map<String, Map<String, Object>>> devicePreferences = new HashMap<>();
    private final List<Map<String, Object>> cloudLogEvents = new ArrayList<>();
    private final List<Map<String, Object>> uploadedConfigs = new ArrayList<>();
    /** Client address → {country code, city, time zone}. */
    private final Map<String, String[]> ipRegions = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    /** The API endpoints of the SDK's other parts, each part in a file of its own. */
    private final AccountEndpoints account = new AccountEndpoints(this);
    private final ThirdLoginEndpoints thirdLogin = new ThirdLoginEndpoints(this, account);
    private final PaymentEndpoints payment = new PaymentEndpoints(this);
    private final PaymentCNEndpoints paymentCN = new PaymentCNEndpoints(this);
    private final List<Endpoints> parts = List.of(thirdLogin, account, payment, paymentCN,
            new AccountCenterEndpoints(this, account), new SupportEndpoints(this));

    private GameBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Binds the loopback address on a free port and publishes the default agreements. */
    public static GameBackend start() {
        try {
            GameBackend backend = new GameBackend();
            backend.server.start();
            backend.publishAgreement("DF", "1.0.0");
            backend.publishAgreement("CN", "1.0.0");
            backend.publishAgreement("KR", "1.0.1");
            backend.publishAgreement("US", "1.0.0");
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    // ---- state the runs read and set ----

    public synchronized Client addClient(String clientId, String appId) {
        Client client = new Client(clientId, appId);
        clients.put(clientId, client);
        return client;
    }

    /** The client known by this id, or null. */
    public synchronized Client client(String clientId) {
        return clients.get(clientId);
    }

    /** Issues a MAC token for the user, as a log-in would. */
    public synchronized Token issueToken(String userId) {
        Token token = new Token(randomHex(16), randomHex(20), userId);
        tokens.put(token.kid, token);
        return token;
    }

    /** Publishes a new agreement version for the region; it becomes the one the server answers. */
    private synchronized void publishAgreement(String region, String version) {
        agreementVersions.computeIfAbsent(region, r -> new ArrayList<>()).add(version);
        for (String type : new String[]{"terms-of-service", "privacy-policy"}) {
            pages.putIfAbsent(pageName(type, region, version), "<html><body><h1>" + type + "</h1><p>Region "
                    + region + ", version " + version + ".</p></body></html>");
        }
    }

    /** The agreement version currently published for the region, or null. */
    public synchronized String agreementVersion(String region) {
        List<String> versions = agreementVersions.get(region);
        return versions == null ? null : versions.get(versions.size() - 1);
    }

    public synchronized List<Confirmation> agreementConfirmations() {
        return new ArrayList<>(confirmations);
    }

    /** Preference type (e.g. "PUSH") → settings received for the device id. */
    public synchronized Map<String, Map<String, Object>> devicePreferences(String did) {
        return new HashMap<>(devicePreferences.getOrDefault(did, Map.of()));
    }

    public synchronized List<Map<String, Object>> cloudLogEvents() {
        return new ArrayList<>(cloudLogEvents);
    }

    public synchronized List<Map<String, Object>> uploadedConfigs() {
        return new ArrayList<>(uploadedConfigs);
    }

    public synchronized void putIpRegion(String address, String countryCode, String city, String timeZone) {
        ipRegions.put(address, new String[]{countryCode, city, timeZone});
    }

    /** The account part: its codes and tokens. */
    public AccountEndpoints account() {
        return account;
    }

    /** The third-party and CN phone log-in part: its risk check. */
    public ThirdLoginEndpoints thirdLogin() {
        return thirdLogin;
    }

    /** The CN payment part: pre-checks, the CN channels' orders and their status. */
    public PaymentCNEndpoints paymentCN() {
        return paymentCN;
    }

    /** Serves the HTML at baseUrl()/pages/<name>. */
    public synchronized void putPage(String name, String html) {
        pages.put(name, html);
    }

    /** The payment orders created for the user, oldest first. */
    public synchronized List<PaymentEndpoints.Order> paymentOrders(String userId) {
        return payment.orders(userId);
    }

    /** The store refunded a paid order: the player is asked to repay it at the next log-in. */
    public synchronized void refundPayment(String tradeNo) {
        payment.orders.get(tradeNo).refunded = true;
    }

    /** Lists a product and its price for the packages that pay outside Google Play. */
    public synchronized void addPaymentProduct(String sku, String name, String salePrice, String currency, String desc) {
        payment.addProduct(sku, name, salePrice, currency, desc);
    }

    /** Offers players in the country a third-party pay page for Google Play products. */
    public synchronized void offerThirdPartyPayPage(String countryCode, String url) {
        payment.offerThirdPartyPage(countryCode, url);
    }

    // ---- HTTP ----

    /** The endpoints of one part of the API; answers are computed under the backend's lock. */
    interface Endpoints {
        /** Whether the route ("POST /api/...") is one of this part's. */
        boolean handles(String route);

        /** Answers a request that carried a known clientId and, when logged in, a valid MAC token. */
        Reply answer(String route, HttpExchange exchange, Client client, Token token, Map<String, String> query)
                throws IOException;
    }

    static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(exchange);
                }
            } catch (RuntimeException e) {
                reply = error(500, "internal error", String.valueOf(e));
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(reply.status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/pages/") && method.equals("GET")) {
            String html = pages.get(path.substring("/pages/".length()));
            return html == null ? error(404, "not found", "no page " + path)
                    : new Reply(200, "text/html; charset=utf-8", html);
        }
        if (path.equals("/myloc2") && method.equals("GET")) {
            return ipLookup(exchange);
        }
        if (path.equals(LOG_STORE_PATH) && method.equals("POST")) {
            return logStore(exchange);
        }
        String route = method + " " + path;
        Endpoints part = parts.stream().filter(p -> p.handles(route)).findFirst().orElse(null);
        if (part == null && !API_ROUTES.contains(route)) {
            return error(404, "not found", "no endpoint for " + method + " " + path);
        }

        // Every API call carries the common query parameters, the MAC header only when logged in.
        String clientId = query.get("clientId");
        if (clientId == null || clientId.isEmpty()) {
            return error(400, "bad request", "missing query parameter clientId");
        }
        Client client = clients.get(clientId);
        if (client == null) {
            return error(400, "bad request", "unknown clientId " + clientId);
        }
        String appId = query.get("appId");
        if (appId != null && !appId.equals(client.appId)) {
            return error(400, "bad request", "appId " + appId + " does not belong to clientId " + clientId);
        }
        Token token = null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            token = verifyMac(exchange, authorization);
            if (token == null) {
                return error(401, "unauthorized", "invalid Authorization");
            }
        }

        if (part != null) {
            return part.answer(route, exchange, client, token, query);
        }
        switch (route) {
            case "GET /api/init/v1/config":
                return config(exchange, client, query);
            case "GET /api/init/v2/agreement":
                return agreement(exchange, query);
            case "POST /api/account/v1/agreement/confirm":
                return confirm(client, token, readJson(exchange));
            case "POST /api/config/v1/device/set":
                return deviceSet(query, readJson(exchange));
            default: // POST /api/v1/config/upload
                return configUpload(readJson(exchange));
        }
    }

    private Reply config(HttpExchange exchange, Client client, Map<String, String> query) {
        JsonObject configs = new JsonObject();
        configs.addProperty("region", "CN".equals(query.get("region")) ? "CN" : country(exchange, query));
        configs.addProperty("appId", client.appId);
        JsonArray bindEntries = new JsonArray();
        JsonArray bindEntriesConfig = new JsonArray();
        for (String entry : client.bindEntries) {
            bindEntries.add(entry);
            JsonObject entryConfig = new JsonObject();
            entryConfig.addProperty("entryName", entry);
            entryConfig.addProperty("canBind", 1);
            entryConfig.addProperty("canUnbind", 1);
            bindEntriesConfig.add(entryConfig);
        }
        configs.add("bindEntries", bindEntries);
        configs.add("bindEntriesConfig", bindEntriesConfig);
        // Pages served by this server may use the JS bridge; no report or web pay url is set.
        JsonArray webWhiteList = new JsonArray();
        webWhiteList.add(URI.create(baseUrl()).getHost());
        configs.add("webWhiteList", webWhiteList);
        configs.addProperty("isXD", client.isXD);
        configs.addProperty("disableWebPreload", false);
        JsonArray payChannels = new JsonArray();
        for (int i = 0; i < client.payChannels.size(); i++) {
            JsonObject channel = new JsonObject();
            channel.addProperty("channelType", client.payChannels.get(i));
            channel.addProperty("weight", client.payChannels.size() - i);
            channel.addProperty("isRecommend", i == 0);
            payChannels.add(channel);
        }
        configs.add("androidPaymentMethodConfig", payChannels);
        configs.addProperty("logoutUrl", client.logoutUrl);
        JsonObject data = new JsonObject();
        data.add("configs", configs);
        return ok(data);
    }

    private Reply agreement(HttpExchange exchange, Map<String, String> query) {
        String region = "CN".equals(query.get("region")) ? "CN" : country(exchange, query);
        if (!agreementVersions.containsKey(region)) {
            region = "DF";
        }
        String version = agreementVersion(region);
        if (version == null) {
            return error(404, "not found", "no agreement published for region " + region);
        }
        String terms = baseUrl() + "/pages/" + pageName("terms-of-service", region, version);
        String privacy = baseUrl() + "/pages/" + pageName("privacy-policy", region, version);
        String links = "<a href=\"" + terms + "\">Terms of Service</a> and <a href=\"" + privacy + "\">Privacy Policy</a>";

        JsonObject data = new JsonObject();
        data.addProperty("agreementVersion", version);
        data.addProperty("agreementRegion", region);
        data.addProperty("titleFirst", "Terms and Privacy");
        data.addProperty("summaryFirst", "Before you play, please read our terms for region " + region + ".");
        data.addProperty("promptFirst", "By agreeing you accept the " + links + ".");
        data.addProperty("title", "Updated Terms and Privacy");
        data.addProperty("summary", "Our terms for region " + region + " were updated to version " + version + ".");
        data.addProperty("prompt", "By agreeing you accept the updated " + links + ".");
        data.addProperty("agree", "Agree");
        data.addProperty("disagree", "Decline");
        JsonArray options = new JsonArray();
        if (region.equals("KR")) {
            data.addProperty("agreeAll", "Agree to all");
            options.add(option(true, "Terms of Service (required)", "agreement"));
            options.add(option(true, "Privacy Policy (required)", "privacy"));
            options.add(option(true, "I am 14 or older (required)", "age"));
            options.add(option(false, "Daytime push notifications (optional)", "dayPush"));
            options.add(option(false, "Night-time push notifications (optional)", "nightPush"));
        } else if (region.equals("US")) {
            options.add(option(true, "I am 16 or older", "age16"));
        }
        data.add("options", options);
        JsonArray agreements = new JsonArray();
        agreements.add(subAgreement("terms-of-service", terms));
        agreements.add(subAgreement("privacy-policy", privacy));
        data.add("agreements", agreements);
        return ok(data);
    }

    private Reply confirm(Client client, Token token, JsonObject body) {
        if (body == null) {
            return error(400, "bad request", "body must be a JSON object");
        }
        if (token == null) {
            return error(401, "unauthorized", "log-in required");
        }
        String userId = string(body, "userId");
        if (!token.userId.equals(userId)) {
            return error(403, "forbidden", "userId " + userId + " is not the logged-in user");
        }
        if (!client.clientId.equals(string(body, "clientId"))) {
            return error(400, "bad request", "clientId in body differs from the query");
        }
        String region = string(body, "agreementRegion");
        String version = string(body, "agreementVersion");
        List<String> published = agreementVersions.get(region);
        if (published == null || !published.contains(version)) {
            return error(400, "bad request", "agreement " + region + " " + version + " was never published");
        }
        JsonElement extra = body.get("extra");
        confirmations.add(new Confirmation(client.clientId, string(body, "deviceCode"), region, version, userId,
                extra != null && extra.isJsonObject() ? toMap(extra) : new LinkedHashMap<>()));
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        data.addProperty("agreementVersion", version);
        return ok(data);
    }

    private Reply deviceSet(Map<String, String> query, JsonObject body) {
        String did = query.get("did");
        if (did == null || did.isEmpty()) {
            return error(400, "bad request", "missing query parameter did");
        }
        String type = body == null ? null : string(body, "type");
        JsonElement config = body == null ? null : body.get("config");
        if (type == null || type.isEmpty() || config == null || !config.isJsonObject()) {
            return error(400, "bad request", "body must be {type, config{...}}");
        }
        Map<String, Object> stored = devicePreferences.computeIfAbsent(did, d -> new HashMap<>())
                .computeIfAbsent(type, t -> new LinkedHashMap<>());
        toMap(config).forEach((key, value) -> {
            if (value != null) {
                stored.put(key, value);
            }
        });
        return ok(new JsonObject());
    }

    private Reply configUpload(JsonObject body) {
        JsonElement xdConfig = body == null ? null : body.get("xdConfig");
        if (xdConfig == null || !xdConfig.isJsonObject()) {
            return error(400, "bad request", "body must be {xdConfig{...}}");
        }
        uploadedConfigs.add(toMap(xdConfig));
        return ok(new JsonObject());
    }

    private Reply ipLookup(HttpExchange exchange) {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String[] region = ipRegions.get(address);
        if (region == null) {
            return error(404, "not found", "no region known for " + address);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("city", region[1]);
        answer.addProperty("country_code", region[0]);
        answer.addProperty("locationInfoType", "ip");
        answer.addProperty("timeZone", region[2]);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private Reply logStore(HttpExchange exchange) throws IOException {
        if (!"0.6.0".equals(exchange.getRequestHeaders().getFirst("x-log-apiversion"))) {
            return error(400, "bad request", "x-log-apiversion must be 0.6.0");
        }
        JsonObject body = readJson(exchange);
        JsonElement logs = body == null ? null : body.get("__logs__");
        if (logs == null || !logs.isJsonArray()) {
            return error(400, "bad request", "body must be {\"__logs__\":[{\"content\":\"...\"}]}");
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (JsonElement log : logs.getAsJsonArray()) {
            JsonElement content = log.isJsonObject() ? log.getAsJsonObject().get("content") : null;
            JsonObject event = content != null && content.isJsonPrimitive() ? parseObject(content.getAsString()) : null;
            if (event == null) {
                return error(400, "bad request", "each log needs a content string holding a JSON object");
            }
            events.add(toMap(event));
        }
        cloudLogEvents.addAll(events);
        return new Reply(200, null, null);
    }

    // ---- helpers ----

    /** The country a request is for: its target region, else its device locale, else its address. */
    String country(HttpExchange exchange, Map<String, String> query) {
        String country = query.get("countryCode");
        if (country == null || country.isEmpty()) {
            country = query.get("loc");
        }
        if (country == null || country.isEmpty()) {
            String[] region = ipRegions.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            country = region != null ? region[0] : defaultRegion;
        }
        return country.toUpperCase(Locale.ROOT);
    }

    /** The token named by a valid MAC header (as the SDK signs it), else null. */
    private Token verifyMac(HttpExchange exchange, String header) {
        if (!header.startsWith("MAC ")) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = MAC_FIELD.matcher(header);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        Token token = tokens.get(fields.get("id"));
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        if (token == null || fields.get("ts") == null || fields.get("nonce") == null || fields.get("mac") == null
                || hostHeader == null) {
            return null;
        }
        int colon = hostHeader.lastIndexOf(':');
        String host = colon < 0 ? hostHeader : hostHeader.substring(0, colon);
        String port = colon < 0 ? "80" : hostHeader.substring(colon + 1);
        URI uri = exchange.getRequestURI();
        String requestUri = uri.getRawQuery() == null ? uri.getRawPath() : uri.getRawPath() + "?" + uri.getRawQuery();
        String raw = fields.get("ts") + "\n" + fields.get("nonce") + "\n" + exchange.getRequestMethod() + "\n"
                + requestUri + "\n" + host + "\n" + port + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(token.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(raw.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                    fields.get("mac").getBytes(StandardCharsets.UTF_8)) ? token : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String pageName(String type, String region, String version) {
        return type + "-" + region + "-" + version;
    }

    private static JsonObject option(boolean required, String title, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("required", required);
        option.addProperty("title", title);
        option.addProperty("name", name);
        return option;
    }

    private static JsonObject subAgreement(String type, String url) {
        JsonObject agreement = new JsonObject();
        agreement.addProperty("type", type);
        agreement.addProperty("url", url);
        return agreement;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.putIfAbsent(name, value);
            }
        }
        return query;
    }

    /** The request body as a JSON object, or null when it is not one. */
    static JsonObject readJson(HttpExchange exchange) throws IOException {
        return parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    Map<String, Object> toMap(JsonElement object) {
        return gson.fromJson(object, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }

    String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    Reply ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body));
    }

    /** The SDK's error convention: a non-2xx status with {code, msg, detail}. */
    Reply error(int status, String msg, String detail) {
        return error(status, status, msg, detail);
    }

    /** As above, with a code of the SDK's own (NetConstants) in place of the status. */
    Reply error(int status, int code, String msg, String detail) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.addProperty("detail", detail);
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body));
    }
}
