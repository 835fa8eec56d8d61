/*
 * Stands in for the game backend's customer-service part: it hands out the address of a support
 * page made for the player (logged in, by the MAC token's user; or anonymous, by the device's id),
 * the path and the parameters the game sent, and serves that page.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class SupportEndpoints implements GameBackend.Endpoints {

    private final GameBackend backend;

    SupportEndpoints(GameBackend backend) {
        this.backend = backend;
    }

    @Override
    public boolean handles(String route) {
        return route.equals("POST /api/support/v1/url") || route.equals("POST /api/support/v1/anonymous/url");
    }

    @Override
    public GameBackend.Reply answer(String route, HttpExchange exchange, GameBackend.Client client,
                                    GameBackend.Token token, Map<String, String> query) throws IOException {
        JsonObject body = GameBackend.readJson(exchange);
        String path = body == null ? null : GameBackend.string(body, "path");
        if (path == null) {
            return backend.error(400, "bad request", "body must be {path, params{...}}");
        }
        String player;
        if (route.equals("POST /api/support/v1/url")) {
            if (token == null) {
                return backend.error(401, "unauthorized", "log-in required");
            }
            player = "user " + token.userId;
        } else {
            String anonymousId = query.get("anonymousId");
            if (anonymousId == null || anonymousId.isEmpty()) {
                return backend.error(400, "bad request", "missing query parameter anonymousId");
            }
            player = "anonymous " + anonymousId;
        }
        JsonElement params = body.get("params");
        String name = "support-" + backend.randomHex(8);
        backend.putPage(name, "<html><body><h1>Customer service</h1><p>" + player + "</p><p>path " + path
                + "</p><p>" + (params == null ? "{}" : params) + "</p></body></html>");
        JsonObject data = new JsonObject();
        data.addProperty("url", backend.baseUrl() + "/pages/" + name);
        data.addProperty("isXD", client.isXD);
        return backend.ok(data);
    }
}
