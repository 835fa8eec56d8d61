/*
 * Bridges the payment SDK to native code. It covers purchasing a product, querying product
 * details, listing pending purchases and completing a pending purchase. Each entry point runs
 * inside XDGThreadHelper.runOnMainThread and reports to its own native callback as (isSuccess,
 * resultObject, callbackId). On failure resultObject is an XDGError; on success it is whatever the
 * SDK returned. If building the payment parameters throws, the exception becomes an XDGError with
 * code -1 so native code still receives exactly one failure callback.
 */
package com.xd;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.payment.XDGPayment;
import com.xd.sdk.payment.api.XDGPaymentParams;
import com.xd.sdk.payment.callback.PaymentResultCallback;
import com.xd.sdk.payment.entities.XDGOrderInfo;
import com.xd.sdk.payment.entities.XDGPendingPurchase;
import com.xd.sdk.payment.entities.XDGProductInfo;

import java.util.Arrays;
import java.util.List;

public class XDGPaymentUE {

    private static final String TAG = "XDGPaymentUE";

    public static void payWithParams(
            Activity activity,
            String customOrderId,
            String productId,
            String serverCode,
            String roleId,
            String gameExtra,
            int callbackId
    )
    {
        XDGThreadHelper.runOnMainThread(() -> {
            // The try block covers both building the parameters and starting the payment. An
            // exception with message "bad id" is reported as error -1 with "Construct params
            // failed: bad id".
            try {
                XDGPaymentParams params = XDGPaymentParams.newBuilder()
                    .setGameOrderId(customOrderId)
                    .setProductId(productId)
                    .setServerId(serverCode)
                    .setRoleId(roleId)
                    .setExt(gameExtra)
                    .build();

                XDGPayment.payWithParams(activity, params, new PaymentResultCallback<XDGOrderInfo>() {
                    @Override
                    public void onError(@NonNull XDGError xdgError) {
                        onPayWithParamsCompleted(false, xdgError, callbackId);
                    }

                    @Override
                    public void onSuccess(XDGOrderInfo orderInfo) {
                        onPayWithParamsCompleted(true, orderInfo, callbackId);
                    }
                });
            } catch (Exception e) {
                onPayWithParamsCompleted(false,
                    new XDGError( -1, "Construct params failed: " + e.getMessage()),
                    callbackId
                );
            }
        });
    }

    public static void queryWithProductIds(String[] productIds, int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            // Arrays.asList wraps the caller's array as a fixed-size list view instead of copying
            // it.
            XDGPayment.queryWithProductIds(Arrays.asList(productIds), new PaymentResultCallback<List<XDGProductInfo>>() {
                @Override
                public void onSuccess(List<XDGProductInfo> xdgProductInfos) {
                    onQueryWithProductIdsCompleted(true, xdgProductInfos, callbackId);
                }

                @Override
                public void onError(XDGError xdgError) {
                    onQueryWithProductIdsCompleted(false, xdgError, callbackId);
                }
            });
        });
    }

    public static void queryRestoredPurchases(int callbackId) {
        XDGThreadHelper.runOnMainThread(() -> {
            // The native "restored purchases" request is served by the SDK's pending purchase
            // query; the list of XDGPendingPurchase is passed through as the result object.
            XDGPayment.queryPendingPurchase(new PaymentResultCallback<List<XDGPendingPurchase>>() {
                @Override
                public void onError(@NonNull XDGError xdgError) {
                    onQueryRestoredPurchasesCompleted(false, xdgError, callbackId);
                }

                @Override
                public void onSuccess(@NonNull List<XDGPendingPurchase> xdgProductInfos) {
                    onQueryRestoredPurchasesCompleted(true, xdgProductInfos, callbackId);
                }
            });
        });
    }

    /**
     * Takes the same fields as payWithParams plus the token of the pending purchase to complete.
     * Its error handling also matches: construction failures become error -1.
     */
    public static void handlePendingPurchase(
            Activity activity,
            String pendingPurchaseToken,
            String customOrderId,
            String productId,
            String serverCode,
            String roleId,
            String gameExtra,
            int callbackId
    )
    {
        XDGThreadHelper.runOnMainThread(() -> {
            try {
                 XDGPaymentParams params = XDGPaymentParams.newBuilder()
                    .setPendingPurchaseToken(pendingPurchaseToken)
                    .setGameOrderId(customOrderId)
                    .setProductId(productId)
                    .setServerId(serverCode)
                    .setRoleId(roleId)
                    .setExt(gameExtra)
                    .build();

                XDGPayment.handlePendingPurchase(activity, params, new PaymentResultCallback<Object>() {
                    @Override
                    public void onError(@NonNull XDGError xdgError) {
                        onHandlePendingPurchaseCompleted(false, xdgError, callbackId);
                    }

                    @Override
                    public void onSuccess(@NonNull Object o) {
                        // The SDK types this result only as Object, so it is forwarded untouched
                        // and native code must interpret it.
                        onHandlePendingPurchaseCompleted(true, o, callbackId);
                    }
                });

            } catch (Exception e) {
                onHandlePendingPurchaseCompleted(false,
                        new XDGError( -1, "Construct params failed: " + e.getMessage()),
                        callbackId
                );
            }
        });
    }

    // Callbacks
    public static native void onPayWithParamsCompleted(boolean isSuccess, Object resultObject, int callbackId);

    /**
     * On success the result object is the SDK's List of XDGProductInfo. The other callbacks
     * likewise carry the SDK's success value, or an XDGError on failure.
     */
    public static native void onQueryWithProductIdsCompleted(boolean isSuccess, Object resultObject, int callbackId);

    public static native void onQueryRestoredPurchasesCompleted(boolean isSuccess, Object resultObject, int callbackId);

    public static native void onHandlePendingPurchaseCompleted(boolean isSuccess, Object resultObject, int callbackId);
}
