/*
 * Drives the payment service the way the game engine would, through the engine bridge with JSON
 * commands rather than direct XDGPaymentUE calls. Each command goes to the XDGBridgePayment
 * service with its own callback id. The handler registered as "engine" files each answer under
 * that id in a shared map, and command polls the host until the id appears, then parses the
 * answer's content. The bridge must be initialised with the running game, and the handler
 * registered, before the first command; otherwise no answer reaches the map.
 */
package com.xd.sdk.payment

import com.android.billingclient.api.StandInPlayStore
import com.xd.sdk.enginebridge.EngineBridge
import gamehost.GameHost
import gamehost.PaymentHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class EnginePaymentCommandsTest {

    /**
     * Written by the "engine" handler and read by command; every callback id in the test is
     * distinct, so no answer overwrites another.
     */
    private val results = ConcurrentHashMap<String, JSONObject>()

    @Test
    fun theEngineRunsThePaymentServiceByJsonCommands() {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD")
        val game = PaymentHost.startGooglePlayGame()
        EngineBridge.init(game)
        EngineBridge.registerHandler("engine") { JSONObject(it).let { r -> results[r.getString("callbackId")] = r } }

        val products = command("queryWithProductIds", """{"productIds":["gems_60","no_such_item"]}""", "q-1")
        assertEquals("gems_60", products.getJSONArray("products").getJSONObject(0).getString("productId"))
        // no_such_item is dropped, so the store's one product makes up the whole list.
        assertEquals(1, products.getJSONArray("products").length())
        assertEquals(0, command("queryPendingPurchases", "{}", "p-1").getJSONArray("pendingPurchases").length())

        // a logged-in player's payment ends unpaid, and a pending purchase the store lacks is refused
        GameHost.logIn(game)
        PaymentHost.pause()
        val pay = JSONObject().put("gameOrderId", "order-1").put("productId", "gems_60").put("serverId", "s-1").put("roleId", "r-1")
        // The args object nests the params under the method's own name, here payWithParams.
        val unpaid = command("payWithParams", JSONObject().put("payWithParams", pay).toString(), "pay-1")
        assertEquals(60010, unpaid.getJSONObject("error").getInt("code"))
        PaymentHost.pause()
        // Copies pay through its JSON text, so setting order-2 and a token here leaves the first
        // params as they were; this copy is reused below with a real token.
        val pending = JSONObject(pay.toString()).put("gameOrderId", "order-2").put("pendingPurchaseToken", "no-such-token")
        val refused = command("handlePendingPurchase", JSONObject().put("handlePendingPurchase", pending).toString(), "h-1")
        assertEquals(true, refused.has("error"))
        // a redeemed promo code is handled by its token: the answer is the order from the params
        PaymentHost.pause()
        // The token from redeemPromoCode is what links this command to the store's pending
        // purchase.
        pending.put("pendingPurchaseToken", StandInPlayStore.redeemPromoCode("gems_60"))
        val handled = command("handlePendingPurchase", JSONObject().put("handlePendingPurchase", pending).toString(), "h-2")
        assertEquals("order-2", handled.getJSONObject("orderInfo").getString("gameOrderId"))
    }

    /** Sends the command to XDGBridgePayment and returns the content of its result. */
    private fun command(method: String, args: String, callbackId: String): JSONObject {
        // The command is one JSON string: the service, the method, args as an inner JSON string,
        // and the callback id the answer is filed under.
        EngineBridge.callHandler(JSONObject().put("service", "XDGBridgePayment").put("method", method).put("args", args)
            .put("callback", true).put("callbackId", callbackId).put("onceTime", true).toString())
        GameHost.waitUntil("the result of $method") { results.containsKey(callbackId) }
        // The answer's content is itself a JSON string, hence the second parse; getValue cannot
        // miss here because waitUntil returned only once the id was present.
        return JSONObject(results.getValue(callbackId).getString("content"))
    }
}
