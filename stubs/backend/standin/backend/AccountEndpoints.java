/*
 * Stands in for the account part of the game's backend: union log-in (guest, TapTap, Apple, Steam,
 * phone and email one-time codes), the logged-in user's info, token refresh, one-time codes (kept
 * here, readable by runs through latestCode, never fixed), the phone area-code regions and the web
 * session code of the user dashboard. Users, tokens and codes live in this state; the MAC tokens
 * are GameBackend's, issued through issueToken.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class AccountEndpoints implements GameBackend.Endpoints {

    private static final Set<String> ROUTES = Set.of(
            "POST /api/login/v1/union",
            "GET /api/account/v2/info",
            "POST /api/login/v1/token/refresh",
            "POST /api/login/v1/verification/code/send",
            "GET /api/login/v1/sms/regions",
            "POST /api/account/v1/apply/code");
    /** Login types of the SDK's LoginEntryType. */
    static final Map<Integer, String> LOGIN_TYPES = Map.of(
            0, "guest", 2, "apple", 5, "taptap", 10, "steam", 11, "phone", 12, "email");
    /** Seconds a token lives; after that a refresh replaces it. */
    private static final int TOKEN_LIFETIME = 7 * 24 * 3600;
    private static final int RESEND_SECONDS = 60;
    /** The SDK's codes for a wrong one-time code (NetConstants): a phone's and an email's. */
    private static final int PHONE_CODE_WRONG = 40114;
    private static final int EMAIL_CODE_WRONG = 40032;
    /** {region, region name, area code}. */
    private static final String[][] REGIONS = {
            {"HK", "Hong Kong", "852"}, {"TW", "Taiwan", "886"}, {"MO", "Macao", "853"},
            {"US", "United States", "1"}, {"JP", "Japan", "81"}};

    private final GameBackend backend;
    private final SecureRandom random = new SecureRandom();
    /** "type:identity" (e.g. "phone:852 12345678") → user id. */
    final Map<String, String> users = new HashMap<>();
    /** User id → login types bound to it. */
    final Map<String, Set<String>> logins = new HashMap<>();
    /** Token kid → when it stops being current, in ms. */
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    /** Phone ("<area code> <number>") or email → the last code sent to it. */
    final Map<String, String> codes = new HashMap<>();
    /** User id → when the player deleted the account, in ms; the account center sets it. */
    final Map<String, Long> deleted = new HashMap<>();

    AccountEndpoints(GameBackend backend) {
        this.backend = backend;
    }

    /** The one-time code last sent to the phone ("852 12345678") or email, or null. */
    public String latestCode(String account) {
        synchronized (backend) {
            return codes.get(account);
        }
    }

    /** Makes the token outlive its lifetime, as if its time had passed. */
    public void expireToken(String kid) {
        synchronized (backend) {
            tokenExpiry.put(kid, 0L);
        }
    }

    @Override
    public boolean handles(String route) {
        return ROUTES.contains(route);
    }

    @Override
    public GameBackend.Reply answer(String route, HttpExchange exchange, GameBackend.Client client,
                                    GameBackend.Token token, Map<String, String> query) throws IOException {
        switch (route) {
            case "POST /api/login/v1/union":
                return union(GameBackend.readJson(exchange));
            case "POST /api/login/v1/verification/code/send":
                return sendCode(GameBackend.readJson(exchange));
            case "GET /api/login/v1/sms/regions":
                return regions();
            default:
                break;
        }
        if (token == null) {
            return backend.error(401, "unauthorized", "log-in required");
        }
        switch (route) {
            case "GET /api/account/v2/info":
                return info(token);
            case "POST /api/login/v1/token/refresh":
                return refresh(token);
            default: // POST /api/account/v1/apply/code
                return applyCode(token, GameBackend.readJson(exchange));
        }
    }

    private GameBackend.Reply union(JsonObject body) {
        String type = body == null || !body.has("type") ? null : ThirdLoginEndpoints.typeName(body.get("type").getAsInt());
        if (type == null) {
            return backend.error(400, "bad request", "unsupported login type");
        }
        String tokenValue = GameBackend.string(body, "token");
        if (tokenValue == null || tokenValue.isEmpty()) {
            return backend.error(400, "bad request", "missing token");
        }
        GameBackend.Reply refused = refuse(type, tokenValue, body);
        if (refused != null) {
            return refused;
        }
        String identity = ThirdLoginEndpoints.identity(type, tokenValue, GameBackend.string(body, "secret"));
        if (identity == null) {
            return backend.error(400, "bad request", "the " + type + " token names no user");
        }
        String key = type + ":" + identity;
        String userId = users.get(key);
        if (userId == null) {
            userId = String.valueOf(100000 + random.nextInt(900000));
            users.put(key, userId);
        }
        logins.computeIfAbsent(userId, id -> new TreeSet<>()).add(type);
        return backend.ok(accessToken(backend.issueToken(userId)));
    }

    /** The answer to a wrong one-time code sent to this phone or email. */
    GameBackend.Reply wrongCode(String type, String identity) {
        return backend.error(400, "phone".equals(type) ? PHONE_CODE_WRONG : EMAIL_CODE_WRONG,
                "The verification code is wrong", "no such code for " + identity);
    }

    /** Why the credentials of a log-in or bind of this type are refused, or null when they hold. */
    GameBackend.Reply refuse(String type, String tokenValue, JsonObject body) {
        String secret = GameBackend.string(body, "secret");
        switch (type) {
            case "phone":
            case "email":
                // the token names the account, the secret is the code sent to it, used once
                String code = codes.get(tokenValue);
                if (code == null || !code.equals(secret)) {
                    return wrongCode(type, tokenValue);
                }
                codes.remove(tokenValue);
                break;
            case "taptap":
                if (secret == null || secret.isEmpty()) {
                    return backend.error(400, "bad request", "TapTap log-in needs the mac key as secret");
                }
                break;
            case "apple":
                if (GameBackend.string(body, "code") == null) {
                    return backend.error(400, "bad request", "Apple log-in needs the authorization code");
                }
                break;
            default:
                break;
        }
        return null;
    }

    private JsonObject accessToken(GameBackend.Token token) {
        tokenExpiry.put(token.kid, System.currentTimeMillis() + TOKEN_LIFETIME * 1000L);
        JsonObject data = new JsonObject();
        data.addProperty("kid", token.kid);
        data.addProperty("macKey", token.macKey);
        data.addProperty("macAlgorithm", "hmac-sha-1");
        data.addProperty("tokenType", "mac");
        data.addProperty("expireIn", TOKEN_LIFETIME);
        return data;
    }

    private GameBackend.Reply info(GameBackend.Token token) {
        if (deleted.containsKey(token.userId)) {
            return AccountCenterEndpoints.coolingOff(deleted.get(token.userId));
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", token.userId);
        data.addProperty("name", "Player " + token.userId);
        data.addProperty("nickName", "Player " + token.userId);
        JsonArray loginList = new JsonArray();
        logins.getOrDefault(token.userId, Set.of()).forEach(loginList::add);
        data.add("loginList", loginList);
        return backend.ok(data);
    }

    /** A token past its lifetime is replaced by a new one; a current one stays. */
    private GameBackend.Reply refresh(GameBackend.Token token) {
        JsonObject data = new JsonObject();
        boolean expired = tokenExpiry.getOrDefault(token.kid, 0L) <= System.currentTimeMillis();
        data.addProperty("isUpdated", expired);
        if (expired) {
            data.add("token", accessToken(backend.issueToken(token.userId)));
        }
        return backend.ok(data);
    }

    private GameBackend.Reply sendCode(JsonObject body) {
        String type = body == null ? null : GameBackend.string(body, "type");
        String account;
        if ("SMS".equals(type)) {
            String areaCode = GameBackend.string(body, "areaCode");
            String number = GameBackend.string(body, "phoneNumber");
            if (areaCode == null || number == null || !number.matches("\\d{5,15}")) {
                return backend.error(400, "The phone number is invalid", "phoneNumber must be 5 to 15 digits");
            }
            account = areaCode + " " + number;
        } else if ("EMAIL".equals(type)) {
            account = GameBackend.string(body, "email");
            if (account == null || !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return backend.error(400, "The email address is invalid", "email is not an address");
            }
        } else {
            return backend.error(400, "bad request", "type must be SMS or EMAIL");
        }
        return sendCodeTo(account);
    }

    /** A new one-time code goes to this phone ("<area code> <number>") or email. */
    GameBackend.Reply sendCodeTo(String account) {
        codes.put(account, String.format("%06d", random.nextInt(1_000_000)));
        JsonObject data = new JsonObject();
        data.addProperty("sendStatus", "success");
        data.addProperty("resendTime", RESEND_SECONDS);
        return backend.ok(data);
    }

    private GameBackend.Reply regions() {
        JsonArray data = new JsonArray();
        for (String[] region : REGIONS) {
            JsonObject item = new JsonObject();
            item.addProperty("region", region[0]);
            item.addProperty("regionName", region[1]);
            item.addProperty("areaCode", region[2]);
            item.addProperty("areaCodeName", "+" + region[2]);
            data.add(item);
        }
        return backend.ok(data);
    }

    private GameBackend.Reply applyCode(GameBackend.Token token, JsonObject body) {
        String scope = body == null ? null : GameBackend.string(body, "scope");
        if (!"userinfo".equals(scope)) {
            return backend.error(400, "bad request", "scope must be userinfo");
        }
        String code = backend.randomHex(16);
        JsonObject data = new JsonObject();
        data.addProperty("scope", scope);
        data.addProperty("code", code);
        return backend.ok(data);
    }
}
