/*
 * Exposes the payment API as static methods registered by name through IscService and IscMethod
 * annotations under the "XDPayment" service. Seven of the nine methods pass their arguments
 * unchanged to XDGPayment; the incomplete-transaction check goes to the TDSGlobalPaymentComponent
 * singleton, and the refund check turns a payment callback into a boolean Callback. Every method
 * returns void, so any result arrives through the callback given.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.List;

/**
 * IscService for XDGPayment.
 */
@Keep
@IscService("XDPayment")
public class IscXDPaymentService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDGPayment.init(activity);
    }

    @IscMethod("queryProductList")
    public static void queryProductList(List<String> productIds, final XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        XDGPayment.queryProductList(productIds, callback);
    }

    /**
     * The amount is a String here, while payWithWeb takes a double amount plus a separate
     * pay_amount string; both are forwarded unchanged.
     */
    @IscMethod("payWithProduct")
    public static void payWithProduct(String currency, String productId, String productName, String amount, String roleId, String customData, XDGPaymentCallback<Object> callback) {
        XDGPayment.payWithProduct(currency, productId, productName, amount, roleId, customData, callback);
    }

    @IscMethod("payWithWeb")
    public static void payWithWeb(String currency, String productId, String productName, double amount, String roleId, String customData, String pay_amount, XDGPaymentCallback<Object> callback) {
        XDGPayment.payWithWeb(currency, productId, productName, amount, roleId, customData, pay_amount, callback);
    }

    /**
     * Takes no callback and returns nothing, so callers of this entry point get no result back.
     */
    @IscMethod("checkIncompleteTransaction4Upload")
    public static void checkIncompleteTransaction4Upload() {
        TDSGlobalPaymentComponent.getInstance().checkIncompleteTransaction4Upload();
    }

    @IscMethod("checkRefundStatusWithUI")
    public static void checkRefundStatusWithUI(Callback<Boolean> callback) {
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, Object data) {

                // Code 0 becomes (true, null); any other code becomes false with an XDGError
                // carrying the result's code and debugMessage. The data argument is ignored.
                if (xdgPaymentResult.code != 0){

                    callback.onCallback(false,new XDGError(xdgPaymentResult.code,xdgPaymentResult.debugMessage));
                } else {
                    callback.onCallback(true,null);
                }
            }
        });
    }

    @IscMethod("queryWithProductIds")
    public static void queryWithProductIds(List<String> productIds, final XDGPaymentCallback<List<GoogleProductDetails>> callback) {
        XDGPayment.queryWithProductIds(productIds,callback);
    }

    @IscMethod("restorePurchase")
    public static void restorePurchase(final XDGTransactionInfo purchase, String currency, String productId, String productName, String customData, String roleId, XDGPaymentCallback<Object> paymentCallback) {
        XDGPayment.restorePurchase(purchase, currency, productId, productName, customData, roleId, paymentCallback);
    }

    @IscMethod("queryRestoredPurchases")
    public static void queryRestoredPurchases(final XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback) {
        XDGPayment.queryRestoredPurchases(paymentCallback);
    }
}
