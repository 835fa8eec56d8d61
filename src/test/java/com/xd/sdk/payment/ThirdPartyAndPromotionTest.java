/*
 * Covers a payment that first shows a third-party pay page, which the backend offers for the US.
 * The payment either ends on that page or goes on to Google Play, where a redeemed promo code
 * brings up a promotion dialog. shownPage waits for the web bridge fragment and returns its
 * WebView. closePage makes the page's JavaScript bridge call closePage with the given data and
 * runs the main looper. The page's answer picks the path: state success ends the payment as paid,
 * while continuePay hands it on to the store.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.webkit.WebView;

import com.android.billingclient.api.StandInPlayStore;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGPaymentUE;
import com.xd.sdk.common.R;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import gamehost.GameHost;
import gamehost.PaymentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAndPromotionTest {

    @Test
    public void theThirdPartyPageAndThePromotionDialogDecideThePayment() {
        StandInPlayStore.addProduct("gems_60", "60 Gems", "A pouch of gems", 990_000L, "USD");
        GameBackend backend = GameHost.backend();
        backend.putPage("third-party", "<html><body>pay here</body></html>");
        String page = backend.baseUrl() + "/pages/third-party";
        backend.offerThirdPartyPayPage("US", page);
        GameActivity game = PaymentHost.startGooglePlayGame();
        String player = GameHost.logIn(game).getId();

        // the page reports the payment made on it
        XDGPaymentUE.payWithParams(game, "order-1", "gems_60", "server-1", "role-1", "", 1);
        WebView web = shownPage(game);
        // The page URL gets the product code and a redirect URI back into the SDK's web dispatcher
        // as query parameters.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(page + "?productSkuCode=gems_60"
                + "&redirect_uri=xd.game.com.xd.sdk://xd.web.dispatcher/thirdPartyPayment"));
        closePage(web, "{\"state\":\"success\"}");
        // This payment created no backend order, because the page comes before order creation.
        assertEquals(true, PaymentHost.await("onPayWithParamsCompleted", 1).values.get(0));

        // the player goes on with Google Play, which has a redeemed promo code for the product:
        // declining it ends the payment, claiming it pays with it
        String token = StandInPlayStore.redeemPromoCode("gems_60");
        PaymentHost.pause();
        XDGPaymentUE.payWithParams(game, "order-2", "gems_60", "server-1", "role-1", "", 2);
        // continuePay sends the payment on to Google Play, where the redeemed purchase for gems_60
        // brings up the promotion dialog.
        closePage(shownPage(game), "{\"continuePay\":true}");
        GameHost.waitUntil("the promotion dialog", () -> GameHost.dialog(game, "PromotionExchangeDialog") != null);
        GameHost.tap(GameHost.dialog(game, "PromotionExchangeDialog"), "Not now");
        // Declining the promotion ends the payment with 60010, the same code as an unpaid store.
        assertEquals(60010, ((XDGError) PaymentHost.await("onPayWithParamsCompleted", 2).values.get(1)).getCode());

        PaymentHost.pause();
        XDGPaymentUE.payWithParams(game, "order-3", "gems_60", "server-1", "role-1", "", 3);
        closePage(shownPage(game), "{\"continuePay\":true}");
        GameHost.waitUntil("the promotion dialog", () -> GameHost.dialog(game, "PromotionExchangeDialog") != null);
        // Confirming pays with the redeemed purchase; the store's paid flag is never set in this
        // test.
        GameHost.tap(GameHost.dialog(game, "PromotionExchangeDialog"), "Confirm");
        assertEquals(true, PaymentHost.await("onPayWithParamsCompleted", 3).values.get(0));
        // the page came before any order; the claimed purchase pays the last one
        assertEquals("order-3", backend.paymentOrders(player).get(1).outTradeNo);
        assertEquals(token, backend.paymentOrders(player).get(1).purchaseToken);
    }

    private static WebView shownPage(GameActivity game) {
        GameHost.waitUntil("the third-party page", () -> {
            // The fragment must be both found and added, since a tag lookup can return a fragment
            // that is not yet attached.
            Fragment fragment = game.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
            return fragment != null && fragment.isAdded();
        });
        // The WebView is looked up by containerWebView inside the fragment's view.
        return game.getFragmentManager().findFragmentByTag("XDWebBridgeFragment").getView().findViewById(R.id.containerWebView);
    }

    private static void closePage(WebView web, String data) {
        ((WebBridgeJavascriptImpl) Shadows.shadowOf(web).getJavascriptInterface("xd_jsbridge")).handler("closePage", data, "cb_1");
        // Runs the pending main-thread work, so the close is handled before the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
