/*
 * Shows that a log-in stops for a repay dialog when the player has a paid order the backend marks
 * refunded, and that paying in the dialog completes the log-in. The first log-in has nothing to
 * repay and ends without the dialog. Then one order is paid through Google Play and refunded on
 * the backend, and the player logs out and back in as a guest. The log-in callback stays empty
 * until Pay is tapped; it then receives the same player, and the backend holds a second order tied
 * to the refunded one.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGPaymentUE;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.GameHost;
import gamehost.PaymentHost;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.GameBackend;
import standin.backend.PaymentEndpoints;

@RunWith(RobolectricTestRunner.class)
public class RepayAtLogInTest {

    @Test
    public void aRefundedOrderIsRepaidBeforeTheLogInEnds() {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD");
        GameBackend backend = GameHost.backend();
        GameActivity game = PaymentHost.startGooglePlayGame();
        String player = GameHost.logIn(game).getId();

        // nothing to repay: the log-in ended without a dialog
        assertNull(GameHost.dialog(game, "RepayOrderDialogFragment"));

        // a paid order the store refunded is listed and repaid through Google Play
        StandInPlayStore.setPaid(true);
        XDGPaymentUE.payWithParams(game, "order-1", "gems_60", "server-1", "role-1", "", 1);
        PaymentHost.await("onPayWithParamsCompleted", 1);
        // The paid order's tradeNo is the key that the refund, and later the repay order, refer
        // to.
        String refunded = backend.paymentOrders(player).get(0).tradeNo;
        backend.refundPayment(refunded);
        XDGAccount.logout(game);
        AtomicReference<Object> logIn = new AtomicReference<>();
        // Only the user is kept and the error argument is ignored, so a failed log-in leaves logIn
        // null.
        XDGAccount.loginByType(game, LoginEntryType.GUEST, (user, error) -> logIn.set(user));
        GameHost.waitUntil("the repay dialog", () -> GameHost.dialog(game, "RepayOrderDialogFragment") != null);
        // The log-in has not finished while the repay dialog is open.
        assertNull(logIn.get());
        GameHost.tap(GameHost.dialog(game, "RepayOrderDialogFragment"), "Pay");
        GameHost.waitUntil("the log-in", () -> logIn.get() != null);
        assertEquals(player, ((XDGUser) logIn.get()).getId());
        List<PaymentEndpoints.Order> orders = backend.paymentOrders(player);
        // The repay order is second in the list, has orderType 1 and names the refunded trade
        // number.
        assertEquals(1, orders.get(1).orderType);
        assertEquals(refunded, orders.get(1).refundTradeNo);
        // A purchase token shows the repay went through the store.
        assertTrue(orders.get(1).purchaseToken != null);
    }
}
