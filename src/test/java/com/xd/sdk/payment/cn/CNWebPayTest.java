/*
 * Drives the CN in-app pay page end to end. With the sandbox system property set, each
 * PayCNHost.pay call should open a CNWebPayDialogFragment. The test then feeds JSON messages to
 * the page's xd_android JavaScript interface, as the page's script would. payPage waits for that
 * dialog. pageInvokes finds the bridge the WebView registered, calls methodInvoke and drains the
 * main looper, so the dialog has reacted before the next assertion. Three payments run in turn on
 * one logged-in game, and each is checked through PayCNHost.answer with the id that its own pay
 * call returned.
 */
package com.xd.sdk.payment.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.base.ICommonJSInterface;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.PaymentResourceIds;

import gamehost.GameHost;
import gamehost.PayCNHost;
import gamehost.SharePlatforms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J1e: in the TapTap sandbox the CN payment runs in the in-app pay page, which talks through window.xd_android. */
@RunWith(RobolectricTestRunner.class)
public class CNWebPayTest {

    @Test
    public void thePayPagesActionsEndThePayment() throws Exception {
        PayCNHost.offerChannels(4);
        GameActivity game = PayCNHost.startLoggedIn("XDConfigCN.json");
        PayCNHost.product("gem_6", "6.00");
        // The flag is set before the first pay call and cleared after the last, because System
        // properties belong to the JVM and would otherwise carry over into other tests.
        System.setProperty("flag_running_in_sandbox", "1");

        // the page reports the payment done
        int paid = PayCNHost.pay(game, "gem_6");
        DialogFragment page = payPage(game);
        String url = PayCNHost.pageUrl(page);
        assertEquals("gem_6", PayCNHost.query(url, "productSkuCode"));
        // The order id carries the number pay returned, so a pay id of 3 expects game-order-3,
        // which ties the page's url to this payment.
        assertEquals("game-order-" + paid, PayCNHost.query(url, "orderId"));
        // A result of 1 in action_paymentResult is expected to make the answer's first element
        // true.
        pageInvokes(page, "{\"name\":\"action_paymentResult\",\"data\":{\"result\":1,\"msg\":\"\"}}");
        assertEquals(true, PayCNHost.answer(paid).get(0));

        // the page opens a link in the browser and shows its close button; the player closes it
        int closed = PayCNHost.pay(game, "gem_6");
        page = payPage(game);
        pageInvokes(page, "{\"name\":\"action_openBrowser\",\"data\":\"https://help.pay.example/faq\"}");
        Intent browser = SharePlatforms.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.pay.example/faq", browser.getDataString());
        // The close button is hidden with a duration, but the test only checks that it is GONE at
        // once; it is shown again explicitly before the tap.
        pageInvokes(page, "{\"name\":\"action_handleCloseButton\",\"data\":{\"isShow\":false,\"duration\":60000}}");
        assertEquals(View.GONE, page.getDialog().findViewById(PaymentResourceIds.id.iv_close).getVisibility());
        pageInvokes(page, "{\"name\":\"action_handleCloseButton\",\"data\":{\"isShow\":true}}");
        GameHost.tapId(page, PaymentResourceIds.id.iv_close);
        // Closing the page through its button gives error code 60010 as the answer's second
        // element, the same code the page's own cancel gives below.
        assertEquals(60010, ((XDGError) PayCNHost.answer(closed).get(1)).getCode());

        // the page cancels the payment itself
        int cancelled = PayCNHost.pay(game, "gem_6");
        pageInvokes(payPage(game), "{\"name\":\"action_paymentCancel\",\"data\":true}");
        assertEquals(60010, ((XDGError) PayCNHost.answer(cancelled).get(1)).getCode());
        System.clearProperty("flag_running_in_sandbox");
    }

    private static DialogFragment payPage(Activity game) {
        // The dialog may not be attached yet when pay returns, so this polls until the fragment
        // manager finds it by tag.
        GameHost.waitUntil("the pay page", () -> GameHost.dialog(game, "CNWebPayDialogFragment") != null);
        return GameHost.dialog(game, "CNWebPayDialogFragment");
    }

    /** The page's script calls window.xd_android.methodInvoke(json). */
    private static void pageInvokes(DialogFragment page, String json) {
        // The bridge is read from the shadow of the WebView inside the dialog's decor view, under
        // the same name the page's script calls.
        Object bridge = shadowOf(PayCNHost.webView(page.getDialog().getWindow().getDecorView())).getJavascriptInterface("xd_android");
        ((ICommonJSInterface) bridge).methodInvoke(json);
        // Running the main looper's queued tasks lets anything the bridge posted to the UI thread
        // take effect before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
