/*
 * Stand-in for the game backend's payment API (orders, product prices, Google Play purchase
 * notifications, refunded orders to repay): answers computed from the requests and the orders
 * this stand-in created.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PaymentEndpoints implements GameBackend.Endpoints {

    private static final Set<String> ROUTES = Set.of(
            "GET /payment/product/v1/query/game/skus",
            "GET /payment/product/v2/query/game/skus",
            "POST /payment/config/v1/google/thirdParty",
            "POST /trade/v1/client/createOrder",
            "POST /callback/v1/client/pay/notify",
            "GET /order/v1/user/repayOrders");

    /** An order the backend created: paid once the store's purchase is notified. */
    public static final class Order {
        public final String tradeNo;
        public final String userId;
        public final String productId;
        public final String outTradeNo;
        public final int orderType;
        public final String refundTradeNo;
        final String currency;
        final String priceMicros;
        public String purchaseToken;
        public String bankTradeNo;
        boolean refunded;

        Order(String tradeNo, String userId, String productId, String outTradeNo, int orderType,
              String refundTradeNo, String currency, String priceMicros) {
            this.tradeNo = tradeNo;
            this.userId = userId;
            this.productId = productId;
            this.outTradeNo = outTradeNo;
            this.orderType = orderType;
            this.refundTradeNo = refundTradeNo;
            this.currency = currency;
            this.priceMicros = priceMicros;
        }
    }

    private final GameBackend backend;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    /** Country code → the third-party pay page offered to players there. */
    private final Map<String, String> thirdPartyPages = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();

    PaymentEndpoints(GameBackend backend) {
        this.backend = backend;
    }

    @Override
    public boolean handles(String route) {
        return ROUTES.contains(route);
    }

    void addProduct(String sku, String name, String salePrice, String currency, String desc) {
        JsonObject product = new JsonObject();
        product.addProperty("productSkuCode", sku);
        product.addProperty("productSkuName", name);
        product.addProperty("salePrice", salePrice);
        product.addProperty("costPrice", salePrice);
        product.addProperty("displayCostPrice", currency + " " + salePrice);
        product.addProperty("currency", currency);
        product.addProperty("desc", desc);
        products.put(sku, product);
    }

    void offerThirdPartyPage(String countryCode, String url) {
        thirdPartyPages.put(countryCode, url);
    }

    @Override
    public GameBackend.Reply answer(String route, HttpExchange exchange, GameBackend.Client client,
                                    GameBackend.Token token, Map<String, String> query) throws IOException {
        if (route.startsWith("GET /payment/product/")) {
            JsonArray list = new JsonArray();
            for (String sku : query.getOrDefault("skus", "").split(",")) {
                if (products.containsKey(sku)) {
                    list.add(products.get(sku));
                }
            }
            return backend.ok(list);
        }
        if (token == null) {
            return backend.error(401, "unauthorized", "log in first");
        }
        switch (route) {
            case "POST /payment/config/v1/google/thirdParty":
                return thirdParty(GameBackend.readJson(exchange));
            case "POST /trade/v1/client/createOrder":
                return createOrder(token, GameBackend.readJson(exchange));
            case "POST /callback/v1/client/pay/notify":
                return payNotify(token, GameBackend.readJson(exchange));
            default: // GET /order/v1/user/repayOrders
                return repayOrders(token, query.get("userId"));
        }
    }

    private GameBackend.Reply thirdParty(JsonObject body) {
        if (body == null || GameBackend.string(body, "productSkuCode") == null) {
            return backend.error(400, "bad request", "productSkuCode is required");
        }
        JsonObject data = new JsonObject();
        String page = thirdPartyPages.get(GameBackend.string(body, "countryCode"));
        JsonObject urlParams = body.getAsJsonObject("urlParams");
        if (page != null) {
            String redirect = urlParams == null ? null : GameBackend.string(urlParams, "redirect_uri");
            data.addProperty("url", page + "?productSkuCode=" + GameBackend.string(body, "productSkuCode")
                    + (redirect == null ? "" : "&redirect_uri=" + redirect));
        }
        return backend.ok(data);
    }

    private GameBackend.Reply createOrder(GameBackend.Token token, JsonObject body) {
        if (body == null || GameBackend.string(body, "productId") == null || GameBackend.string(body, "outTradeNo") == null) {
            return backend.error(400, "bad request", "productId and outTradeNo are required");
        }
        if (!token.userId.equals(GameBackend.string(body, "userId"))) {
            return backend.error(403, "forbidden", "the order's user is not the logged-in user");
        }
        int orderType = body.has("orderType") ? body.get("orderType").getAsInt() : 0;
        String refundTradeNo = GameBackend.string(body, "refundTradeNo");
        if (orderType == 1) {
            Order refunded = orders.get(refundTradeNo);
            if (refunded == null || !refunded.refunded || !refunded.userId.equals(token.userId)) {
                return backend.error(400, "bad request", "no refunded order " + refundTradeNo + " to repay");
            }
        }
        Order order = new Order(backend.randomHex(12), token.userId, GameBackend.string(body, "productId"),
                GameBackend.string(body, "outTradeNo"), orderType, refundTradeNo,
                GameBackend.string(body, "currency"), GameBackend.string(body, "priceAmountMicros"));
        orders.put(order.tradeNo, order);
        JsonObject data = new JsonObject();
        data.addProperty("tradeNo", order.tradeNo);
        data.addProperty("outTradNo", order.outTradeNo);
        data.addProperty("paymentEnvCode", 1);
        return backend.ok(data);
    }

    /**
     * A purchase made in the store (a redeemed promo code) has no order yet: the notify creates
     * it from the purchase.
     */
    private GameBackend.Reply payNotify(GameBackend.Token token, JsonObject body) {
        String tradeNo = body == null ? null : GameBackend.string(body, "tradeNo");
        String purchaseToken = body == null ? null : GameBackend.string(body, "rawCallback");
        if (body != null && (tradeNo == null || tradeNo.isEmpty()) && purchaseToken != null && !purchaseToken.isEmpty()) {
            Order made = orders.values().stream().filter(o -> purchaseToken.equals(o.purchaseToken)).findFirst().orElse(null);
            if (made == null) {
                made = new Order(backend.randomHex(12), token.userId, GameBackend.string(body, "productId"),
                        GameBackend.string(body, "outTradeNo"), 0, null, null, null);
                orders.put(made.tradeNo, made);
            }
            tradeNo = made.tradeNo;
        }
        Order order = tradeNo == null ? null : orders.get(tradeNo);
        JsonObject data = new JsonObject();
        boolean accepted = order != null && order.userId.equals(token.userId)
                && order.productId.equals(GameBackend.string(body, "productId"))
                && purchaseToken != null && !purchaseToken.isEmpty()
                && (order.purchaseToken == null || order.purchaseToken.equals(purchaseToken));
        if (accepted) {
            order.purchaseToken = purchaseToken;
            order.bankTradeNo = GameBackend.string(body, "bankTradeNo");
        }
        data.addProperty("isSuccess", accepted);
        return backend.ok(data);
    }

    private GameBackend.Reply repayOrders(GameBackend.Token token, String userId) {
        if (!token.userId.equals(userId)) {
            return backend.error(403, "forbidden", "repay orders of another user");
        }
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (order.refunded && order.userId.equals(userId) && !repaid(order)) {
                JsonObject row = new JsonObject();
                row.addProperty("tradeNo", order.tradeNo);
                row.addProperty("productId", order.productId);
                row.addProperty("currency", order.currency);
                row.addProperty("refundAmount", order.priceMicros == null ? 0 : Long.parseLong(order.priceMicros) / 1_000_000.0);
                row.addProperty("outTradeNo", order.outTradeNo);
                row.addProperty("bankTradeNo", order.bankTradeNo);
                row.addProperty("supplyStatus", 1);
                row.addProperty("platform", 2);
                row.addProperty("channelType", "2");
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return backend.ok(data);
    }

    private boolean repaid(Order refunded) {
        for (Order order : orders.values()) {
            if (order.orderType == 1 && refunded.tradeNo.equals(order.refundTradeNo) && order.purchaseToken != null) {
                return true;
            }
        }
        return false;
    }

    List<Order> orders(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userId.equals(userId)) {
                list.add(order);
            }
        }
        return list;
    }
}
