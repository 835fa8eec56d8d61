/*
 * Checks that a purchase paid at the store, whose result never reached the game, is still
 * delivered: once at log-in and once when the app returns to the foreground. payAndLoseTheResult
 * makes the store drop the next purchase result. That leaves the backend order without a token
 * while the store holds an unconsumed purchase. The test then triggers each recovery and polls
 * until the order has a token and the store no longer owns it. Both orders belong to one player's
 * list, so the second is found at index 1.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGPaymentUE;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.core.isc.IscServiceManager;

import gamehost.GameHost;
import gamehost.PaymentHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.GameBackend;
import standin.backend.PaymentEndpoints;

@RunWith(RobolectricTestRunner.class)
public class InitAndRecoveryTest {

    @Test
    public void paidPurchasesTheGameNeverHeardOfAreDeliveredLater() throws Exception {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD");
        GameBackend backend = GameHost.backend();
        GameActivity game = PaymentHost.startGooglePlayGame();
        // the manifest's loader flag started the module, with its Google Play service
        assertTrue(IscServiceManager.hasService("XDPayment"));
        assertTrue(IscServiceManager.hasService("XDPaymentGlobal"));
        String player = GameHost.logIn(game).getId();
        StandInPlayStore.setPaid(true);

        // at log-in: the purchase made while the game was gone is uploaded and consumed
        PaymentEndpoints.Order first = payAndLoseTheResult(game, backend, player, "order-1", 1);
        // Logging out and back in is what triggers the first recovery.
        XDGAccount.logout(game);
        PaymentHost.pause();
        GameHost.logIn(game);
        // Polls the order object returned by payAndLoseTheResult until its purchaseToken is set.
        GameHost.waitUntil("the delivery", () -> first.purchaseToken != null);
        GameHost.waitUntil("the purchase consumed", () -> !StandInPlayStore.owns(first.purchaseToken));

        // when the game comes back to the foreground (the unanswered payment's lock lapsed)
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        PaymentEndpoints.Order second = payAndLoseTheResult(game, backend, player, "order-2", 2);
        PaymentHost.backgroundAndForeground();
        GameHost.waitUntil("the delivery", () -> second.purchaseToken != null);
        GameHost.waitUntil("the purchase consumed", () -> !StandInPlayStore.owns(second.purchaseToken));
    }

    /**
     * n serves both as the callback number and as the 1-based position of the new order in the
     * player's list, so the order is read at n - 1.
     */
    private static PaymentEndpoints.Order payAndLoseTheResult(GameActivity game, GameBackend backend, String player, String gameOrderId, int n) {
        StandInPlayStore.loseNextPurchaseResult();
        XDGPaymentUE.payWithParams(game, gameOrderId, "gems_60", "server-1", "role-1", "", n);
        // An unconsumed gems_60 in the store shows the payment went through even though its result
        // was lost.
        GameHost.waitUntil("the purchase", () -> StandInPlayStore.ownsUnconsumed("gems_60"));
        PaymentEndpoints.Order order = backend.paymentOrders(player).get(n - 1);
        assertEquals(gameOrderId, order.outTradeNo);
        assertNull(order.purchaseToken);
        return order;
    }
}
