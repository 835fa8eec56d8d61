/*
 * Follows a promo-code purchase from the store through the pending-purchase calls. The engine
 * lists it, an unknown token is refused, and the purchase's own token delivers it to the game's
 * order and consumes it. The token from redeemPromoCode ties together the store, the listed
 * XDGPendingPurchase, the backend order and the final consumption check.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGPaymentUE;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.entities.XDGPendingPurchase;

import gamehost.EngineCallbacks;
import gamehost.GameHost;
import gamehost.PaymentHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.GameBackend;
import standin.backend.PaymentEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PendingPurchaseTest {

    @Test
    public void aPromoCodePurchaseIsListedAndHandledByItsToken() {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD");
        GameBackend backend = GameHost.backend();
        GameActivity game = PaymentHost.startGooglePlayGame();
        String player = GameHost.logIn(game).getId();
        String token = StandInPlayStore.redeemPromoCode("gems_60");

        // the engine asks for the pending purchases: the redeemed one
        XDGPaymentUE.queryRestoredPurchases(1);
        EngineCallbacks.Call pending = PaymentHost.await("onQueryRestoredPurchasesCompleted", 1);
        // The list holds exactly the redeemed token with its product id.
        assertEquals(List.of(new XDGPendingPurchase(token, "gems_60")), pending.values.get(1));

        // a token that matches no purchase
        XDGPaymentUE.handlePendingPurchase(game, "no-such-token", "order-1", "gems_60", "server-1", "role-1", "", 2);
        EngineCallbacks.Call unknown = PaymentHost.await("onHandlePendingPurchaseCompleted", 2);
        assertFalse((Boolean) unknown.values.get(0));
        // An unknown token gets a false flag and 60001 instead of an order.
        assertEquals(60001, ((XDGError) unknown.values.get(1)).getCode());

        // handled by its token: delivered to the game's order on the backend, then consumed
        PaymentHost.pause();
        XDGPaymentUE.handlePendingPurchase(game, token, "order-2", "gems_60", "server-1", "role-1", "", 3);
        EngineCallbacks.Call handled = PaymentHost.await("onHandlePendingPurchaseCompleted", 3);
        assertTrue((Boolean) handled.values.get(0));
        // The returned order is built from the call's params: game order id, product, server, role
        // and the empty extra.
        assertEquals(new XDGOrderInfo("order-2", "gems_60", "server-1", "role-1", ""), handled.values.get(1));
        // The first backend order is order-2, because the refused no-such-token call created none.
        PaymentEndpoints.Order order = backend.paymentOrders(player).get(0);
        assertEquals("order-2", order.outTradeNo);
        assertEquals(token, order.purchaseToken);
        // Consumption is checked by polling until the store no longer owns the token.
        GameHost.waitUntil("the purchase consumed", () -> !StandInPlayStore.owns(token));
    }
}
