/*
 * Stands in for the account-center part of the game's backend: binding another log-in type to the
 * logged-in player, the list of bound types, unbinding one (an email or phone with the code sent
 * to it; type 0 deletes the account, which then waits in its cooling-off period), taking a deletion
 * back. The players and their log-ins are AccountEndpoints' state.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class AccountCenterEndpoints implements GameBackend.Endpoints {

    private static final Set<String> ROUTES = Set.of(
            "POST /api/account/v1/bind",
            "GET /api/account/v1/bind/list",
            "POST /api/account/v1/unbind/verification/code/send",
            "POST /api/account/v1/unbind",
            "POST /api/account/v1/cancel-delete");

    private final GameBackend backend;
    private final AccountEndpoints account;

    AccountCenterEndpoints(GameBackend backend, AccountEndpoints account) {
        this.backend = backend;
        this.account = account;
    }

    @Override
    public boolean handles(String route) {
        return ROUTES.contains(route);
    }

    @Override
    public GameBackend.Reply answer(String route, HttpExchange exchange, GameBackend.Client client,
                                    GameBackend.Token token, Map<String, String> query) throws IOException {
        if (token == null) {
            return backend.error(401, "unauthorized", "log-in required");
        }
        switch (route) {
            case "POST /api/account/v1/bind":
                return bind(token.userId, GameBackend.readJson(exchange));
            case "GET /api/account/v1/bind/list":
                return bindList(token.userId);
            case "POST /api/account/v1/unbind/verification/code/send":
                return sendUnbindCode(token.userId, GameBackend.readJson(exchange));
            case "POST /api/account/v1/unbind":
                return unbind(token.userId, GameBackend.readJson(exchange));
            default: // POST /api/account/v1/cancel-delete
                if (account.deleted.remove(token.userId) == null) {
                    return backend.error(400, "bad request", "the account is not being deleted");
                }
                return backend.ok(new JsonPrimitive(true));
        }
    }

    private GameBackend.Reply bind(String userId, JsonObject body) {
        String type = body == null || !body.has("type") ? null : ThirdLoginEndpoints.typeName(body.get("type").getAsInt());
        String tokenValue = body == null ? null : GameBackend.string(body, "token");
        if (type == null || type.equals("guest") || tokenValue == null || tokenValue.isEmpty()) {
            return backend.error(400, "bad request", "body must be {type, token, ...} of a type that binds");
        }
        GameBackend.Reply refused = account.refuse(type, tokenValue, body);
        if (refused != null) {
            return refused;
        }
        String login = ThirdLoginEndpoints.identity(type, tokenValue, GameBackend.string(body, "secret"));
        if (login == null) {
            return backend.error(400, "bad request", "the " + type + " token names no user");
        }
        String owner = account.users.get(type + ":" + login);
        if (owner != null && !owner.equals(userId) || identity(userId, type) != null) {
            return backend.error(400, "This account is already bound", type + " " + login + " is bound already");
        }
        account.users.put(type + ":" + login, userId);
        account.logins.computeIfAbsent(userId, id -> new TreeSet<>()).add(type);
        return backend.ok(status(true));
    }

    private GameBackend.Reply bindList(String userId) {
        JsonArray data = new JsonArray();
        for (String type : account.logins.getOrDefault(userId, Set.of())) {
            JsonObject item = new JsonObject();
            item.addProperty("loginName", type);
            item.addProperty("loginType", typeNumber(type));
            item.addProperty("status", 1);
            item.addProperty("openId", identity(userId, type));
            item.addProperty("nickName", "Player " + userId);
            data.add(item);
        }
        return backend.ok(data);
    }

    private GameBackend.Reply sendUnbindCode(String userId, JsonObject body) {
        String type = body == null ? null : GameBackend.string(body, "type");
        // the older phone flow sends no body: its code goes to the bound phone
        String identity = identity(userId, "EMAIL".equals(type) ? "email" : "phone");
        if (identity == null) {
            return backend.error(400, "bad request", "no phone or email of this type is bound");
        }
        return account.sendCodeTo(identity);
    }

    private GameBackend.Reply unbind(String userId, JsonObject body) {
        String type = body == null || !body.has("type") ? null : ThirdLoginEndpoints.typeName(body.get("type").getAsInt());
        if ("guest".equals(type)) {
            account.deleted.put(userId, System.currentTimeMillis());
            return backend.ok(status(true));
        }
        String identity = type == null ? null : identity(userId, type);
        if (identity == null) {
            return backend.error(400, "bad request", "no login of this type is bound");
        }
        if (type.equals("phone") || type.equals("email")) {
            String code = account.codes.get(identity);
            if (code == null || !code.equals(GameBackend.string(body, "verificationCode"))) {
                return account.wrongCode(type, identity);
            }
            account.codes.remove(identity);
        }
        account.users.remove(type + ":" + identity);
        account.logins.get(userId).remove(type);
        return backend.ok(status(true));
    }

    /** The error a deleted account's log-in gets: the dialog that offers to take the deletion back. */
    static GameBackend.Reply coolingOff(long deletedAt) {
        JsonObject data = new JsonObject();
        data.addProperty("title", "Account being deleted");
        data.addProperty("content", "You asked to delete this account on " + Instant.ofEpochMilli(deletedAt)
                + ". Restore it to keep playing?");
        data.addProperty("negativeButton", "Log out");
        data.addProperty("positiveButton", "Restore");
        JsonObject body = new JsonObject();
        body.addProperty("code", 40311);
        body.addProperty("msg", "The account is in its deletion cooling-off period");
        body.addProperty("detail", "the account was deleted");
        body.add("data", data);
        return new GameBackend.Reply(403, "application/json; charset=utf-8", body.toString());
    }

    /** What the user logs in with by this type (the email, the phone, the TapTap kid...), or null. */
    private String identity(String userId, String type) {
        for (Map.Entry<String, String> user : account.users.entrySet()) {
            if (user.getValue().equals(userId) && user.getKey().startsWith(type + ":")) {
                return user.getKey().substring(type.length() + 1);
            }
        }
        return null;
    }

    private static int typeNumber(String type) {
        for (int number = 0; number < 32; number++) {
            if (type.equals(ThirdLoginEndpoints.typeName(number))) {
                return number;
            }
        }
        return -1;
    }

    private static JsonElement status(boolean success) {
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", success);
        return data;
    }
}
