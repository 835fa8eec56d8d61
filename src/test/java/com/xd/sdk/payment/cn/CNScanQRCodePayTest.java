/*
 * Checks the Alipay QR-code payment on the CN checkout. The code drawn in the dialog is decoded
 * back to its text, and that text's last path segment is the trade number the backend pays.
 * scanDialog picks the QR option on the checkout, confirms, and returns the QR dialog; qrContent
 * reads the dialog's image and decodes it with ZXing. One payment is paid through the backend and
 * answered as paid. A second waits until its order expires, can no longer be paid, and ends with
 * 60010 when its dialog is closed.
 */
package com.xd.sdk.payment.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.epicgames.ue4.GameActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.PaymentResourceIds;

import gamehost.GameHost;
import gamehost.PayCNHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1d: without the Alipay app the checkout pays by QR code: the code is drawn and the order polled. */
@RunWith(RobolectricTestRunner.class)
public class CNScanQRCodePayTest {

    @Test
    public void theQRCodeCarriesThePayUrlAndThePollEndsWhenPaidOrExpired() throws Exception {
        PayCNHost.offerChannels(4);
        GameActivity game = PayCNHost.startLoggedIn("XDConfigCN.json");
        PayCNHost.product("gem_6", "6.00");

        // the player scans the code with Alipay and pays
        int paid = PayCNHost.pay(game, "gem_6");
        DialogFragment qr = scanDialog(game);
        String content = qrContent(qr);
        // The QR text is a pay URL whose last path segment is the trade number.
        assertTrue(content, content.startsWith("https://qr.pay.example/alipay_qr/"));
        // Pays the order on the backend by that trade number; the game's answer then comes back as
        // paid.
        assertTrue(GameHost.backend().paymentCN().payQrOrder(content.substring(content.lastIndexOf('/') + 1)));
        assertEquals(true, PayCNHost.answer(paid).get(0));

        // nobody pays before the order's time runs out
        GameHost.backend().paymentCN().setQrSeconds(1);
        int expired = PayCNHost.pay(game, "gem_6");
        DialogFragment late = scanDialog(game);
        View tips = late.getDialog().findViewById(PaymentResourceIds.id.ll_order_expired_tips);
        // The expired-order tips become visible once the SDK sees the order has expired.
        GameHost.waitUntil("the expired order", () -> tips.getVisibility() == View.VISIBLE);
        String tradeNo = qrContent(late).substring(qrContent(late).lastIndexOf('/') + 1);
        // Once expired, the order can no longer be paid.
        assertFalse(GameHost.backend().paymentCN().payQrOrder(tradeNo));
        // Closing the dialog is what ends the expired payment.
        GameHost.tapId(late, PaymentResourceIds.id.iv_close);
        assertEquals(60010, ((XDGError) PayCNHost.answer(expired).get(1)).getCode());
    }

    private static DialogFragment scanDialog(Activity game) {
        GameHost.waitUntil("the checkout", () -> GameHost.dialog(game, "CheckoutDialog") != null);
        DialogFragment checkout = GameHost.dialog(game, "CheckoutDialog");
        // 支付宝扫码 is the label of the QR option on the checkout.
        GameHost.tap(checkout, "支付宝扫码");
        GameHost.tapId(checkout, PaymentResourceIds.id.btn_pay_confirm);
        GameHost.waitUntil("the QR code", () -> GameHost.dialog(game, "DialogCNScanQRCodePay") != null);
        return GameHost.dialog(game, "DialogCNScanQRCodePay");
    }

    /** What a phone scanning the dialog's QR code reads. */
    private static String qrContent(DialogFragment dialog) throws Exception {
        ImageView image = dialog.getDialog().findViewById(PaymentResourceIds.id.iv_pay_qr_code);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, filled row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the packed ARGB pixels into the luminance that ZXing decodes.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // the image is the code alone, without the quiet zone the dialog's white around it gives a phone
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
