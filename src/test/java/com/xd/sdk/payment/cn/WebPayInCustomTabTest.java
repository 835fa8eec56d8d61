/*
 * Checks the web pay flow that leaves the game for a Custom Tab. Each PayCNHost.pay call should
 * start XDWebPayCCTMainActivity; Robolectric builds it from the captured intent, and it in turn
 * starts a VIEW intent for the pay page. The browser's return is played by opening
 * SchemeCCTActivity with the redirect url, passing the intent it hands over to the tab activity as
 * a new intent, and then giving the tab's result back to the game through receiveResult. Four
 * payments run in order: a success, a declined result, a tab closed without a redirect, and a game
 * recreated while the tab is open.
 */
package com.xd.sdk.payment.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.ui.SchemeCCTActivity;
import com.xd.sdk.payment.ui.XDWebPayCCTMainActivity;

import gamehost.GameHost;
import gamehost.PayCNHost;
import gamehost.SharePlatforms;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1b, J8: web pay on a Normal package, in a Custom Tab, back through the redirect scheme. */
@RunWith(RobolectricTestRunner.class)
public class WebPayInCustomTabTest {

    @Test
    public void thePayPageOpensInACustomTabAndTheBrowsersReturnEndsThePayment() throws Exception {
        GameActivity game = PayCNHost.startLoggedIn("XDConfig.json");
        // A browser is installed so that a Custom Tab can resolve, and the target region set next
        // comes back as the page url's region parameter.
        PayCNHost.installBrowser();
        XDGCommonUE.setTargetCountryOrRegion("JP");

        // paid: the page sends the browser to the redirect scheme with result=success
        int paid = PayCNHost.pay(game, "gem_60");
        Intent request = waitForPayActivity();
        // setup runs create, start and resume on the tab activity, and in that time it starts the
        // browser intent taken on the next line.
        ActivityController<XDWebPayCCTMainActivity> tab = Robolectric.buildActivity(XDWebPayCCTMainActivity.class, request).setup();
        Intent page = SharePlatforms.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getDataString();
        // redirect_uri is the scheme that the browser must return through for SchemeCCTActivity to
        // receive the result.
        assertEquals("xddemo-client://xdcctwebpay", PayCNHost.query(url, "redirect_uri"));
        assertEquals("gem_60", PayCNHost.query(url, "productSkuCode"));
        assertEquals("game-order-" + paid, PayCNHost.query(url, "orderId"));
        assertEquals("JP", PayCNHost.query(url, "region"));
        // J8: the page the Custom Tab resolved to goes to the cloud log
        GameHost.waitUntil("the Custom Tab page's log", () -> GameHost.backend().cloudLogEvents().stream()
                .anyMatch(e -> "sdkcharge_ask_cct_page_info".equals(e.get("name"))
                        && "com.android.chrome".equals(e.get("activity_package_name"))));
        // A result=success in the query string should end the payment with true and an
        // XDGOrderInfo holding the same game order id.
        browserReturns(game, request, tab, "xddemo-client://xdcctwebpay?result=success");
        List<Object> answer = PayCNHost.answer(paid);
        assertEquals(true, answer.get(0));
        assertEquals("game-order-" + paid, ((XDGOrderInfo) answer.get(1)).getGameOrderId());

        // the page ends with another result: the code's failure
        int failed = PayCNHost.pay(game, "gem_60");
        request = waitForPayActivity();
        tab = Robolectric.buildActivity(XDWebPayCCTMainActivity.class, request).setup();
        // The pay page intent is removed from the started queue; left there, it would satisfy the
        // next waitForPayActivity and fail its class check.
        SharePlatforms.nextStarted();
        // Here the result follows a '#' and is not success, and the payment is expected to fail
        // with code 60001.
        browserReturns(game, request, tab, "xddemo-client://xdcctwebpay#result=declined");
        assertEquals(60001, ((XDGError) PayCNHost.answer(failed).get(1)).getCode());

        // the player closes the tab: the game comes back without the redirect
        int left = PayCNHost.pay(game, "gem_60");
        request = waitForPayActivity();
        tab = Robolectric.buildActivity(XDWebPayCCTMainActivity.class, request).setup();
        SharePlatforms.nextStarted();
        // The tab goes through pause, stop, restart and resume with no new intent, as when the
        // player closes the tab and returns; the result is then false with code 60010.
        tab.pause().stop().restart().start().resume();
        deliver(game, request, tab.get());
        List<Object> cancelled = PayCNHost.answer(left);
        assertEquals(false, cancelled.get(0));
        assertEquals(60010, ((XDGError) cancelled.get(1)).getCode());

        // the game is recreated (a rotation) while the tab is open: no second page, and the result still arrives
        int rotated = PayCNHost.pay(game, "gem_60");
        request = waitForPayActivity();
        tab = Robolectric.buildActivity(XDWebPayCCTMainActivity.class, request).setup();
        SharePlatforms.nextStarted();
        // recreate replaces the game activity, so the wait compares against the old instance and
        // later steps use GameActivity.Get().
        game.recreate();
        GameHost.waitUntil("the new game", () -> GameActivity.Get() != game);
        // Nothing was started after the recreation, so the new game activity did not open a second
        // pay page.
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The tab's result goes to the new game activity with the original request, and the
        // payment still succeeds.
        browserReturns(GameActivity.Get(), request, tab, "xddemo-client://xdcctwebpay?result=success");
        assertEquals(true, PayCNHost.answer(rotated).get(0));
    }

    private static Intent waitForPayActivity() {
        // This polls until some activity has been started, then requires that it is the pay
        // activity; the request is returned because receiveResult needs it to match the result to
        // the call.
        GameHost.waitUntil("the pay activity", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent request = SharePlatforms.nextStarted();
        assertEquals(XDWebPayCCTMainActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** The browser opens the redirect url: Android starts SchemeCCTActivity, which hands it to the tab's activity. */
    private static void browserReturns(Activity game, Intent request, ActivityController<XDWebPayCCTMainActivity> tab, String redirect) {
        // SchemeCCTActivity is expected to start the tab activity again; that handed-over intent
        // is what the tab receives as a new intent.
        SharePlatforms.open(SchemeCCTActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        Intent handOver = SharePlatforms.nextStarted();
        assertEquals(XDWebPayCCTMainActivity.class.getName(), handOver.getComponent().getClassName());
        tab.newIntent(handOver);
        // The tab activity finishes itself on the redirect, so its result code and result intent
        // are set before deliver reads them.
        assertTrue(tab.get().isFinishing());
        deliver(game, request, tab.get());
    }

    private static void deliver(Activity game, Intent request, Activity tab) {
        // receiveResult gives the game the tab's result code and data, as if the game had started
        // the tab for a result with this request.
        shadowOf(game).receiveResult(request, shadowOf(tab).getResultCode(), shadowOf(tab).getResultIntent());
        GameHost.waitUntil("the result", () -> true);
    }
}
