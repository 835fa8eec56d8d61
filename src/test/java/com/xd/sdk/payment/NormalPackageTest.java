/*
 * Starts the game as the Android-Normal package, outside Google Play. It checks that product
 * queries are answered from the backend's catalog and that asking for restored purchases fails
 * with 60030. Results come through PaymentHost.await by callback number, with the payload at index
 * 1.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.xd.XDGPaymentUE;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.entities.XDGProductInfo;

import gamehost.GameHost;
import gamehost.PaymentHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalPackageTest {

    @Test
    public void aPackageOutsideGooglePlayQueriesTheBackendAndHasNoPendingPurchases() {
        GameHost.backend().addPaymentProduct("gems_60", "60 Gems", "0.99", "USD", "A pouch of gems");
        PaymentHost.startGame("Android-Normal");

        XDGPaymentUE.queryWithProductIds(new String[]{"gems_60", "no_such_item"}, 1);
        List<?> products = (List<?>) PaymentHost.await("onQueryWithProductIdsCompleted", 1).values.get(1);
        // The backend's currency and price strings are joined as "USD 0.99", and no_such_item is
        // left out.
        assertEquals(List.of(new XDGProductInfo("gems_60", "USD 0.99", "60 Gems", "A pouch of gems")), products);

        XDGPaymentUE.queryRestoredPurchases(2);
        assertEquals(60030, ((XDGError) PaymentHost.await("onQueryRestoredPurchasesCompleted", 2).values.get(1)).getCode());
    }
}
