/*
 * Stands in for the third-party part of the game's backend: who a Google, Facebook, LINE or Twitter
 * token names (the platform's user id, read from the token as the platform's verification answers
 * it), so the union log-in and the account center's bind find the same user each time; the CN
 * phone log-in's SMS code (the older request without a type), which goes out only with a signature
 * from a passed risk check. Users, logins and codes are AccountEndpoints' state; code requests of
 * the newer form go on to it.
 */
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ThirdLoginEndpoints implements GameBackend.Endpoints {

    private static final Set<String> ROUTES = Set.of("POST /api/login/v1/verification/code/send");
    /** The SDK's error code asking for the risk check first. */
    private static final int RISK_CHECK_REQUIRED = 40024;
    /** The third-party login types of the SDK's LoginEntryType. */
    private static final Map<Integer, String> TYPES = Map.of(3, "google", 4, "facebook", 6, "line", 7, "twitter");

    private final GameBackend backend;
    private final AccountEndpoints account;
    /** Signatures of passed risk checks, each good for one code. */
    private final Set<String> riskSignatures = new HashSet<>();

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
        return sendCode(route, exchange, client, token, query);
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
            return backend.error(400, RISK_CHECK_REQUIRED, "Please pass the security check first",
                    signature == null ? "no risk signature" : "unknown or used risk signature");
        }
        return account.sendCodeTo(areaCode + " " + number);
    }
}
