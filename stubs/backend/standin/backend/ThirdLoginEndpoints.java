/*
 * Stands in for the third-party part of the game's backend: who a Google, Facebook, LINE or Twitter
 * token names (the platform's user id, read from the token as the platform's verification answers
 * it), so the union log-in finds the same user each time; binding such a login, or any other type,
 * to the logged-in user; the CN phone log-in's SMS code (the older request without a type), which
 * goes out only with a signature from a passed risk check; the account center's list of the user's
 * logins and the unbinding of one (a phone only with the code sent to it). Users, logins and codes
 * are AccountEndpoints' state; code requests of the newer form go on to it.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ThirdLoginEndpoints implements GameBackend.Endpoints {

    private static final Set<String> ROUTES = Set.of(
            "POST /api/account/v1/bind",
            "POST /api/login/v1/verification/code/send",
            "GET /api/account/v1/bind/list",
            "POST /api/account/v1/unbind/verification/code/send",
            "POST /api/account/v1/unbind");
    /** The SDK's error code asking for the risk check first. */
    private static final int RISK_CHECK_REQUIRED = 40024;
    /** The SDK's error code of a wrong verification code. */
    private static final int WRONG_CODE = 40114;
    /** The third-party login types of the SDK's LoginEntryType. */
    private static final Map<Integer, String> TYPES = Map.of(3, "google", 4, "facebook", 6, "line", 7, "twitter");

    private final GameBackend backend;
    private final AccountEndpoints account;
    /** Signatures of passed risk checks, each good for one code. */
    private final Set<String> riskSignatures = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    ThirdLoginEndpoints(GameBackend backend, AccountEndpoints account) {
        this.backend = backend;
        this.account = account;
    }

    /** The name of a login type, third-party or the account part's; null for an unknown one. */
    static String typeName(int type) {
        return TYPES.getOrDefault(type, AccountEndpoints.LOGIN_TYPES.get(type));
    }

    /**
     * The platform user a log-in names: Google's ID token carries it as "sub", Facebook and LINE
     * send it as the secret, a Twitter token starts with it ("<user id>-..."); other types are named
     * by the token itself. Null when the token names nobody.
     */
    static String identity(String type, String token, String secret) {
        switch (type) {
            case "google":
                String[] parts = token.split("\\.");
                if (parts.length != 3) {
                    return null;
                }
                try {
                    JsonObject payload = JsonParser.parseString(
                            new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                    return GameBackend.string(payload, "sub");
                } catch (RuntimeException e) {
                    return null;
                }
            case "facebook":
            case "line":
                return secret == null || secret.isEmpty() ? null : secret;
            case "twitter":
                int dash = token.indexOf('-');
                return dash > 0 ? token.substring(0, dash) : null;
            default:
                return token;
        }
    }

    /** The risk-check page passed (its slider solved): the signature it hands the SDK. */
    public String passRiskCheck() {
        synchronized (backend) {
            String signature = backend.randomHex(16);
            riskSignatures.add(signature);
            return signature;
        }
    }

    @Override
    public boolean handles(String route) {
        return ROUTES.contains(route);
    }

    @Override
    public GameBackend.Reply answer(String route, HttpExchange exchange, GameBackend.Client client,
                                    GameBackend.Token token, Map<String, String> query) throws IOException {
        if (route.equals("POST /api/login/v1/verification/code/send")) {
            return sendCode(route, exchange, client, token, query);
        }
        if (token == null) {
            return backend.error(401, "unauthorized", "log-in required");
        }
        switch (route) {
            case "GET /api/account/v1/bind/list":
                return bindList(token);
            case "POST /api/account/v1/unbind/verification/code/send":
                return sendUnbindCode(token);
            case "POST /api/account/v1/unbind":
                return unbind(token, GameBackend.readJson(exchange));
            default:
                break;
        }
        JsonObject body = GameBackend.readJson(exchange);
        String type = body == null || !body.has("type") ? null : typeName(body.get("type").getAsInt());
        String tokenValue = body == null ? null : GameBackend.string(body, "token");
        if (type == null || tokenValue == null || tokenValue.isEmpty()) {
            return backend.error(400, "bad request", "a bind needs a known type and its token");
        }
        String identity = identity(type, tokenValue, GameBackend.string(body, "secret"));
        if (identity == null) {
            return backend.error(400, "bad request", "the " + type + " token names no user");
        }
        if ("phone".equals(type) || "email".equals(type)) {
            // as in the union log-in: the secret is the code sent to that phone or email, used once
            String code = account.codes.get(tokenValue);
            if (code == null || !code.equals(GameBackend.string(body, "secret"))) {
                return backend.error(400, "The verification code is wrong", "no such code for " + tokenValue);
            }
            account.codes.remove(tokenValue);
        }
        Set<String> logins = account.logins.computeIfAbsent(token.userId, id -> new TreeSet<>());
        String owner = account.users.get(type + ":" + identity);
        if (owner != null && !owner.equals(token.userId)) {
            return backend.error(400, "This account is bound to another user", type + " account already bound");
        }
        if (owner == null && logins.contains(type)) {
            return backend.error(400, "A " + type + " account is bound already", "one " + type + " login per user");
        }
        account.users.put(type + ":" + identity, token.userId);
        logins.add(type);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return backend.ok(data);
    }

    private GameBackend.Reply sendCode(String route, HttpExchange exchange, GameBackend.Client client,
                                       GameBackend.Token token, Map<String, String> query) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        JsonObject body = raw.length == 0 ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        if (body == null || body.has("type")) {
            exchange.setStreams(new ByteArrayInputStream(raw), null);
            return account.answer(route, exchange, client, token, query);
        }
        String areaCode = GameBackend.string(body, "areaCode");
        String number = GameBackend.string(body, "phoneNumber");
        if (areaCode == null || number == null || !number.matches("\\d{5,15}")) {
            return backend.error(400, "The phone number is invalid", "phoneNumber must be 5 to 15 digits");
        }
        String signature = exchange.getRequestHeaders().getFirst("Risk-Authenticate-Sig");
        if (signature == null || !riskSignatures.remove(signature)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", RISK_CHECK_REQUIRED);
            error.addProperty("msg", "Please pass the security check first");
            error.addProperty("detail", signature == null ? "no risk signature" : "unknown or used risk signature");
            return new GameBackend.Reply(400, "application/json; charset=utf-8", error.toString());
        }
        account.codes.put(areaCode + " " + number, String.format("%06d", random.nextInt(1_000_000)));
        JsonObject data = new JsonObject();
        data.addProperty("sendStatus", "success");
        data.addProperty("resendTime", 60);
        return backend.ok(data);
    }

    /** The login of this type the user has ("phone" → "86 13800138000"), or null. */
    private String loginOf(String userId, String type) {
        for (Map.Entry<String, String> user : account.users.entrySet()) {
            if (user.getValue().equals(userId) && user.getKey().startsWith(type + ":")) {
                return user.getKey().substring(type.length() + 1);
            }
        }
        return null;
    }

    private GameBackend.Reply bindList(GameBackend.Token token) {
        JsonArray data = new JsonArray();
        for (String type : account.logins.getOrDefault(token.userId, Set.of())) {
            JsonObject item = new JsonObject();
            item.addProperty("loginName", type);
            String login = loginOf(token.userId, type);
            if (("phone".equals(type) || "email".equals(type)) && login != null) {
                item.addProperty("openId", login.substring(login.indexOf(' ') + 1));
            }
            data.add(item);
        }
        return backend.ok(data);
    }

    /** The code goes to the phone the user has bound. */
    private GameBackend.Reply sendUnbindCode(GameBackend.Token token) {
        String phone = loginOf(token.userId, "phone");
        if (phone == null) {
            return backend.error(400, "No phone is bound", "the user has no phone login");
        }
        account.codes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        JsonObject data = new JsonObject();
        data.addProperty("sendStatus", "success");
        data.addProperty("resendTime", 60);
        return backend.ok(data);
    }

    private GameBackend.Reply unbind(GameBackend.Token token, JsonObject body) {
        String type = body == null || !body.has("type") ? null : typeName(body.get("type").getAsInt());
        Set<String> logins = account.logins.getOrDefault(token.userId, new TreeSet<>());
        if (type == null || !logins.contains(type)) {
            return backend.error(400, "bad request", "no such login bound");
        }
        if (logins.size() == 1) {
            return backend.error(400, "The last login can't be unbound", "only login of the user");
        }
        String login = loginOf(token.userId, type);
        if ("phone".equals(type)) {
            String code = account.codes.get(login);
            if (code == null || !code.equals(GameBackend.string(body, "verificationCode"))) {
                JsonObject error = new JsonObject();
                error.addProperty("code", WRONG_CODE);
                error.addProperty("msg", "The verification code is wrong");
                error.addProperty("detail", "no such code for the bound phone");
                return new GameBackend.Reply(400, "application/json; charset=utf-8", error.toString());
            }
            account.codes.remove(login);
        }
        account.users.remove(type + ":" + login);
        logins.remove(type);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return backend.ok(data);
    }
}
