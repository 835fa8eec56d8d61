/*
 * Walks one Google Play payment session through its refusals and outcomes, each checked by the
 * code the engine callback receives. Each call goes through XDGPaymentUE.payWithParams with a
 * rising number n. PaymentHost.await returns the onPayWithParamsCompleted call with that same
 * number; its values hold a success flag at index 0 and an error or XDGOrderInfo at index 1. After
 * the payments, the backend's order list for the logged-in player shows which orders were created
 * and whether a purchase token was attached. The steps share the store's paid flag and that order
 * list, so their order matters.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGPaymentUE;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.entities.XDGOrderInfo;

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
public class GooglePlayPayTest {

    @Test
    public void payOnGooglePlayEndsUnpaidUnlessTheStoreIsPaid() {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD");
        GameBackend backend = GameHost.backend();
        GameActivity game = PaymentHost.startGooglePlayGame();

        // no logged-in player
        XDGPaymentUE.payWithParams(game, "order-1", "gems_60", "server-1", "role-1", "", 1);
        // With no player logged in, the call is refused with 60003.
        assertEquals(60003, ((XDGError) PaymentHost.await("onPayWithParamsCompleted", 1).values.get(1)).getCode());

        // an empty product id
        String player = GameHost.logIn(game).getId();
        PaymentHost.pause();
        XDGPaymentUE.payWithParams(game, "order-2", "", "server-1", "role-1", "", 2);
        // An empty product id gives 60020 even with a player logged in.
        assertEquals(60020, ((XDGError) PaymentHost.await("onPayWithParamsCompleted", 2).values.get(1)).getCode());

        // the store answers unpaid: the order is created, the purchase screen ends cancelled
        PaymentHost.pause();
        XDGPaymentUE.payWithParams(game, "order-3", "gems_60", "server-1", "role-1", "extra", 3);
        EngineCallbacks.Call unpaid = PaymentHost.await("onPayWithParamsCompleted", 3);
        assertFalse((Boolean) unpaid.values.get(0));
        assertEquals(60010, ((XDGError) unpaid.values.get(1)).getCode());
        List<PaymentEndpoints.Order> orders = backend.paymentOrders(player);
        // Only order-3 reached the backend: the refused order-1 and order-2 created no order.
        assertEquals(1, orders.size());
        assertEquals("order-3", orders.get(0).outTradeNo);
        // The store did not pay, so no purchase token was attached to the order.
        assertNull(orders.get(0).purchaseToken);

        // paid: the purchase is uploaded with the order it was made for, then consumed
        StandInPlayStore.setPaid(true);
        PaymentHost.pause();
        XDGPaymentUE.payWithParams(game, "order-4", "gems_60", "server-1", "role-1", "extra", 4);
        EngineCallbacks.Call paid = PaymentHost.await("onPayWithParamsCompleted", 4);
        assertTrue((Boolean) paid.values.get(0));
        XDGOrderInfo order = (XDGOrderInfo) paid.values.get(1);
        assertEquals("order-4", order.getGameOrderId());
        assertEquals("gems_60", order.getProductId());
        // Index 1 is the order after order-3.
        PaymentEndpoints.Order paidOrder = backend.paymentOrders(player).get(1);
        assertEquals("order-4", paidOrder.outTradeNo);
        assertTrue(paidOrder.bankTradeNo.startsWith("GPA."));
        // Consumption is checked by polling until the store no longer owns the token that the
        // upload attached to the order.
        GameHost.waitUntil("the purchase consumed", () -> !StandInPlayStore.owns(paidOrder.purchaseToken));

        // a second payment while one runs is refused
        StandInPlayStore.setPaid(false);
        PaymentHost.pause();
        // order-5 is started and left running, so order-6 meets a payment in progress.
        XDGPaymentUE.payWithParams(game, "order-5", "gems_60", "server-1", "role-1", "", 5);
        PaymentHost.pause();
        XDGPaymentUE.payWithParams(game, "order-6", "gems_60", "server-1", "role-1", "", 6);
        // Awaiting 6 before 5 shows that the refusal, 60001, comes back while order-5 still runs;
        // the unpaid store then ends order-5 with 60010.
        assertEquals(60001, ((XDGError) PaymentHost.await("onPayWithParamsCompleted", 6).values.get(1)).getCode());
        assertEquals(60010, ((XDGError) PaymentHost.await("onPayWithParamsCompleted", 5).values.get(1)).getCode());
    }
}
