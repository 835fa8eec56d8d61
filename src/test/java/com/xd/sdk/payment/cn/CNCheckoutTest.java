/*
 * Runs three CN payments through the checkout dialog, each answered by a platform app, after
 * checking that an age limit refuses a large payment. PayCNHost.pay returns a number, and
 * PayCNHost.answer later uses it to fetch the game's callback values: a success flag at index 0
 * and an error at index 1. The backend requires a pre-check page for gem_6, so each gem_6 payment
 * first waits for that page and closes it with continuePay before the checkout dialog appears.
 * checkout waits for that dialog and returns it. waitForStarted pops the next started activity
 * intent and can check its class, so each step must take intents in the order the SDK starts them.
 */
package com.xd.sdk.payment.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayResultActivity;
import com.epicgames.ue4.GameActivity;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.payment.PaymentResourceIds;
import com.xd.sdk.payment.cn.unionpay.UPPayTaskActivity;
import com.xd.sdk.payment.impl.alipay.AlipayTaskActivity;
import com.xd.sdk.payment.impl.wechatpay.WXPayEntryActivity;

import gamehost.GameHost;
import gamehost.PayCNHost;
import gamehost.SharePlatforms;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1c: the CN checkout: the anti-addiction limit, the pre-check page, then Alipay, WeChat and UnionPay. */
@RunWith(RobolectricTestRunner.class)
public class CNCheckoutTest {

    @Test
    public void theCheckoutPaysThroughEachPlatformAppAndItsAnswerReachesTheGame() throws Exception {
        PayCNHost.offerChannels(4, 3, 21);
        GameActivity game = PayCNHost.startLoggedIn("XDConfigCN.json");
        PayCNHost.product("gem_648", "648.00");
        PayCNHost.product("gem_6", "6.00");
        GameHost.backend().paymentCN().requirePreCheck("gem_6");
        GameHost.backend().paymentCN().setWechatAppId("wx-demo-app");
        // Makes the Alipay, WeChat and UnionPay packages appear installed; the intents checked
        // below go to these packages.
        SharePlatforms.install("com.eg.android.AlipayGphone", "com.tencent.mm", "com.unionpay");

        // a 15-year-old may pay at most 50 yuan at once
        String userId = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
        // The age is set for this check only and removed after it, so the later payments are not
        // limited.
        TapTapCompliance.ages.put(userId, 15);
        // 648.00 is over the 50 yuan limit for a 15-year-old, so the payment is refused with
        // 63003.
        assertEquals(63003, ((XDGError) PayCNHost.answer(PayCNHost.pay(game, "gem_648")).get(1)).getCode());
        TapTapCompliance.ages.remove(userId);

        // the pre-check page opens first; the page lets the payment go on to the checkout; Alipay pays
        int alipay = PayCNHost.pay(game, "gem_6");
        GameHost.waitUntil("the pre-check page", () -> GameHost.dialog(game, "XDWebBridgeFragment") != null);
        String page = PayCNHost.pageUrl(GameHost.dialog(game, "XDWebBridgeFragment"));
        // The pre-check page URL carries the product code as a query parameter.
        assertTrue(page, page.startsWith(GameHost.backend().baseUrl() + "/pages/pre-check?productSkuCode=gem_6"));
        PayCNHost.pageCalls(GameHost.dialog(game, "XDWebBridgeFragment"), "closePage", "{\"continuePay\":true}");
        DialogFragment checkout = checkout(game);
        // Each payment option is tapped by its shown label and then confirmed with the pay button.
        GameHost.tap(checkout, "支付宝");
        GameHost.tapId(checkout, PaymentResourceIds.id.btn_pay_confirm);
        // The SDK first starts its own AlipayTaskActivity; opening it lets that activity start the
        // intent to the Alipay app, which is fetched next.
        SharePlatforms.open(AlipayTaskActivity.class, waitForStarted(AlipayTaskActivity.class.getName()));
        Intent toAlipay = waitForStarted(null);
        assertEquals("com.eg.android.AlipayGphone", toAlipay.getPackage());
        String order = toAlipay.getStringExtra("order_info");
        // order_info is a URL query string, so a placeholder base URL lets Uri parse it; its
        // biz_content parameter is JSON holding the trade number.
        String tradeNo = new JSONObject(Uri.parse("https://alipay.example/?" + order).getQueryParameter("biz_content")).getString("out_trade_no");
        // The result goes back to PayResultActivity with the same trade number, so it matches the
        // order just started.
        SharePlatforms.open(PayResultActivity.class, new Intent().putExtra("out_trade_no", tradeNo)
                .putExtra("result_status", "9000").putExtra("memo", ""));
        List<Object> paid = PayCNHost.answer(alipay);
        assertEquals(true, paid.get(0));

        // WeChat: the player cancels in WeChat
        int wechat = PayCNHost.pay(game, "gem_6");
        GameHost.waitUntil("the pre-check page", () -> GameHost.dialog(game, "XDWebBridgeFragment") != null);
        PayCNHost.pageCalls(GameHost.dialog(game, "XDWebBridgeFragment"), "closePage", "{\"continuePay\":true}");
        checkout = checkout(game);
        GameHost.tap(checkout, "微信支付");
        GameHost.tapId(checkout, PaymentResourceIds.id.btn_pay_confirm);
        // WeChat is started with no SDK activity before it, hence no class name to check.
        Intent toWechat = waitForStarted(null);
        assertEquals("com.tencent.mm", toWechat.getPackage());
        assertEquals(5, toWechat.getIntExtra("wx_command", 0));
        // The answer comes back as an intent to the game package's wxapi.WXPayEntryActivity, the
        // component WeChat addresses on return.
        Intent back = new Intent().setComponent(new ComponentName(game.getPackageName(), game.getPackageName() + ".wxapi.WXPayEntryActivity"))
                .putExtra("wx_command", 5).putExtra("wx_err_code", -2);
        SharePlatforms.open(WXPayEntryActivity.class, back);
        // The cancel in WeChat ends the payment with 60010.
        assertEquals(60010, ((XDGError) PayCNHost.answer(wechat).get(1)).getCode());

        // UnionPay, through the CN module's pay task
        int unionPay = PayCNHost.pay(game, "gem_6");
        GameHost.waitUntil("the pre-check page", () -> GameHost.dialog(game, "XDWebBridgeFragment") != null);
        PayCNHost.pageCalls(GameHost.dialog(game, "XDWebBridgeFragment"), "closePage", "{\"continuePay\":true}");
        checkout = checkout(game);
        GameHost.tap(checkout, "银联云闪付");
        GameHost.tapId(checkout, PaymentResourceIds.id.btn_pay_confirm);
        // UnionPay runs through UPPayTaskActivity, which starts the UnionPay app; the intent must
        // carry a tn extra.
        Activity up = SharePlatforms.open(UPPayTaskActivity.class, waitForStarted(UPPayTaskActivity.class.getName()));
        Intent toUnionPay = waitForStarted(null);
        assertEquals("com.unionpay", toUnionPay.getPackage());
        assertNotNull(toUnionPay.getStringExtra("tn"));
        // Delivers the app's answer to the task activity as an activity result, with pay_result
        // success.
        shadowOf(up).receiveResult(toUnionPay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals(true, PayCNHost.answer(unionPay).get(0));
    }

    private static DialogFragment checkout(Activity game) {
        GameHost.waitUntil("the checkout", () -> GameHost.dialog(game, "CheckoutDialog") != null);
        return GameHost.dialog(game, "CheckoutDialog");
    }

    private static Intent waitForStarted(String className) {
        // Waits until the application's started-activity queue has an intent, then pops it, so
        // taps that start activities later are still caught.
        GameHost.waitUntil("an activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = SharePlatforms.nextStarted();
        // A null className skips the check, for intents aimed at another app's package rather than
        // at a class.
        if (className != null) {
            assertEquals(className, intent.getComponent().getClassName());
        }
        return intent;
    }
}
