/*
 * Checks product queries through two entries. The engine entry XDGPaymentUE answers with a
 * numbered engine callback; the XDGPayment facade answers through a PaymentResultCallback. The
 * store prices gems_60 at 990_000, and it comes back as $0.99, so the amount is read in millionths
 * of the currency unit.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.StandInPlayStore;
import com.xd.XDGPaymentUE;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.callback.PaymentResultCallback;
import com.xd.sdk.payment.entities.XDGProductInfo;

import gamehost.PaymentHost;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryProductsTest {

    @Test
    public void productsAreQueriedByIdFromTheStore() {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD");
        PaymentHost.startGooglePlayGame();

        // from the engine: the store's product with its price; an id the store lacks is left out
        XDGPaymentUE.queryWithProductIds(new String[]{"gems_60", "no_such_item"}, 1);
        List<?> products = (List<?>) PaymentHost.await("onQueryWithProductIdsCompleted", 1).values.get(1);
        // no_such_item is left out rather than reported as an error.
        assertEquals(List.of(new XDGProductInfo("gems_60", "$0.99", "60 Gems", "A pouch of gems")), products);

        // from the facade: no ids is a bad parameter
        PaymentHost.pause();
        // Holds the error the callback sets, so the test thread can poll for it.
        AtomicReference<XDGError> error = new AtomicReference<>();
        // An empty id list is rejected through onError with 60020; onSuccess stays empty because
        // the test waits only for the error.
        XDGPayment.queryWithProductIds(Collections.emptyList(), new PaymentResultCallback<List<XDGProductInfo>>() {
            @Override
            public void onSuccess(List<XDGProductInfo> data) {
            }

            @Override
            public void onError(XDGError e) {
                error.set(e);
            }
        });
        gamehost.GameHost.waitUntil("the error", () -> error.get() != null);
        assertEquals(60020, error.get().getCode());
    }
}
