/*
 * Bridges payment requests that arrive as plain strings and JSON to the XDGPayment API, and turns
 * each asynchronous XDGPaymentResult back into a JSON string handed to the caller's
 * BridgeCallback. Every method builds the SDK request from its arguments and registers an
 * anonymous XDGPaymentCallback that calls onResult once per SDK callback. Most order-style calls
 * share handlerOrderInfoToBridge, which echoes the caller's own order fields on success or reports
 * code and message on failure. Refund checks share convertRefundCheckResultToBridge, and the list
 * queries build their own products or transactions map. The class holds no state beyond its log
 * tag, so calls need no particular order.
 */
package com.xd.intl.payment.unityBridge;

import android.app.Activity;
import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XDGPaymentServiceImpl implements XDGPaymentService {
    /**
     * The tag comes from the interface, not this class, so log lines are tagged XDGPaymentService.
     */
    private static final String TAG = XDGPaymentService.class.getSimpleName();

    /**
     * Starts a payment described by the game's own order fields; the caller is answered either
     * from the SDK callback or from the catch below if starting the payment throws.
     */
    @Override
    public void pay(final String orderId, final String productId, final String productName, final double payAmount,
                    final String roleId, final String serverId, final String ext, final BridgeCallback tempCallback) {
        try {
            XDGPayment.pay(PayDetailsParams.newBuilder()
                    .setGameOrderId(orderId)
                    .setProductId(productId)
                    .setProductName(productName)
                    .setPayAmount(payAmount)
                    .setRoleId(roleId)
                    .setServerId(serverId)
                    .setExt(ext)
                    .build(), new XDGPaymentCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                    // The reply echoes the arguments given here rather than anything the SDK
                    // returns, so a success looks like {"orderInfo":{"orderId":orderId,...}} and
                    // has no top-level code.
                    tempCallback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, callbackBean.code, callbackBean.debugMessage));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building the params or making the call land here; the
            // reply is a serialized XDGPaymentResult with code -1 and a message like "pay error:
            // <exception message>", a different JSON shape from the orderInfo/error map sent on
            // the callback path.
            String errorMsg = "pay error: " + e.getMessage();
            XDLogger.w(errorMsg);
            XDGPaymentResult paymentResult = new XDGPaymentResult(-1, errorMsg);
            String result = BridgeJsonHelper.object2JsonString(paymentResult);
            tempCallback.onResult(result);
        }
    }

    /**
     * Overload that passes a separate orderNumber to XDGPayment alongside the details;
     * gameProductId fills the game order id field and storeProductId the product id.
     */
    @Override
    public void pay(final String orderNumber, final String gameProductId, final String storeProductId, final String productName, final double payAmount,
                    final String gameRole, final String gameServerId, final String gameCustomInfo, final BridgeCallback tempCallback) {
        try {
            XDGPayment.pay(orderNumber, PayDetailsParams.newBuilder()
                    .setGameOrderId(gameProductId)
                    .setProductId(storeProductId)
                    .setProductName(productName)
                    .setPayAmount(payAmount)
                    .setRoleId(gameRole)
                    .setServerId(gameServerId)
                    .setExt(gameCustomInfo)
                    .build(), new XDGPaymentCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                    // The orderId field of this reply carries gameProductId, the same value set as
                    // the game order id above; orderNumber is not echoed.
                    tempCallback.onResult(handlerOrderInfoToBridge(gameProductId, storeProductId, gameRole, gameServerId, gameCustomInfo, callbackBean.code, callbackBean.debugMessage));
                }
            });
        } catch (Exception e) {
            // Same fallback as the other pay overload: a code -1 result serialized directly.
            String errorMsg = "pay error: " + e.getMessage();
            XDLogger.w(errorMsg);
            XDGPaymentResult paymentResult = new XDGPaymentResult(-1, errorMsg);
            String result = BridgeJsonHelper.object2JsonString(paymentResult);
            tempCallback.onResult(result);
        }
    }

    /**
     * Builds the refund-check reply: code and msg are always present, and data.list is added only
     * when code is 0 and the business object is a List. For example, code 0 with a two-item list
     * gives {"code":0,"msg":...,"data":{"list":[a,b]}}, while code 0 with a null object gives only
     * code and msg.
     */
    private String convertRefundCheckResultToBridge(XDGPaymentResult callbackBean, Object bizObj) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code",callbackBean.code);
        resultMap.put("msg",callbackBean.debugMessage);
        if (callbackBean.code == 0 && bizObj instanceof List) {
            Map<String, Object> dataMap = new HashMap<>();
            try {
                dataMap.put("list", (List<?>) bizObj);
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
            }
            resultMap.put("data", dataMap);
        }
        return BridgeJsonHelper.object2JsonString(resultMap);
    }

    /**
     * Shared reply shape for order-style calls: code 0 yields only an orderInfo map with the five
     * echoed fields, and any other code yields only an error map. With code 3 and message "x" the
     * result is {"error":{"code":3,"error_msg":"x"}}; callers must test which key is present,
     * since there is no top-level code.
     */
    private String handlerOrderInfoToBridge(final String orderId, final String productId, final String roleId, final String serverId, final String ext, int code, String error_msg) {
        Map<String, Object> resultMap = new HashMap<>();
        if (code == 0) {
            Map<String, Object> orderInfoMap = new HashMap<>();
            orderInfoMap.put("orderId", orderId);
            orderInfoMap.put("productId", productId);
            orderInfoMap.put("roleId", roleId);
            orderInfoMap.put("serverId", serverId);
            orderInfoMap.put("ext", ext);
            resultMap.put("orderInfo", orderInfoMap);
        } else {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", code);
            errorMap.put("error_msg", error_msg);
            resultMap.put("error", errorMap);
        }
        return BridgeJsonHelper.object2JsonString(resultMap);
    }

    /**
     * Refund check with no conversion logic of its own; the WithUI variant below replies in the
     * identical shape.
     */
    @Override
    public void checkRefundStatus(final BridgeCallback callback) {
        XDGPayment.checkRefundStatus(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                callback.onResult(convertRefundCheckResultToBridge(callbackBean, bizObj));
            }
        });
    }

    @Override
    public void checkRefundStatusWithUI(BridgeCallback callback) {
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                callback.onResult(convertRefundCheckResultToBridge(callbackBean, bizObj));
            }
        });
    }

    /**
     * Builds PaymentParams from a JSON object. optString returns an empty string for missing keys,
     * so absent fields become "" rather than null. A null jsonObj leaves the params null, and that
     * null is still passed to initiatePayment.
     */
    @Override
    public void payWithParams(Activity activity, JSONObject jsonObj, final BridgeCallback callback) {

        PaymentParams resultParams = null;
        if (jsonObj != null) {
            PaymentParams.Builder builder = PaymentParams.newBuilder();
            String gameOrderId = jsonObj.optString("gameOrderId");
            String productId = jsonObj.optString("productId");
            String roleId = jsonObj.optString("roleId");
            String serverId = jsonObj.optString("serverId");
            String ext = jsonObj.optString("ext");

            resultParams = builder.setGameOrderId(gameOrderId)
                    .setProductId(productId)
                    .setRoleId(roleId)
                    .setServerId(serverId)
                    .setExt(ext).build();
        }

        // A copy is needed because resultParams is reassigned and so cannot be captured by the
        // anonymous callback; the reply reads the fields back from the built params.
        final PaymentParams finalResultParams = resultParams;
        XDGPayment.initiatePayment(activity, resultParams, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                if (finalResultParams != null) {
                    callback.onResult(handlerOrderInfoToBridge(finalResultParams.getGameOrderId(), finalResultParams.getProductId(), finalResultParams.getRoleId(), finalResultParams.getServerId(), finalResultParams.getExt(), callbackBean.code, callbackBean.debugMessage));
                } else {
                    // Without params, a success reply still contains orderInfo, but every echoed
                    // field is an empty string.
                    callback.onResult(handlerOrderInfoToBridge("", "", "", "", "", callbackBean.code, callbackBean.debugMessage));
                }
            }
        });
    }

    /**
     * Forwards the five order fields unchanged and echoes them back through the shared
     * orderInfo/error reply.
     */
    @Override
    public void payWithProduct(final String orderId, final String productId, final String roleId, final String serverId, final String ext, final BridgeCallback callback) {
        Log.i(TAG, "payWithProduct:" + orderId + " productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        XDGPayment.payWithProduct(orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, callbackBean.code, callbackBean.debugMessage));
            }
        });
    }

    @Override
    public void payWithWeb(final String orderId, final String productId, final String productName, final double payAmount,
                           final String roleId, final String serverId, final String ext, final BridgeCallback tempCallback) {
        Log.i(TAG, "payWithWeb:" + serverId + " role:" + roleId);
        XDGPayment.payWithWeb(orderId, productId, productName, payAmount,
                roleId, serverId, ext, new XDGPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                        // Unlike the other pay paths, this reply is the serialized
                        // XDGPaymentResult itself, with no orderInfo or error wrapper and no
                        // echoed fields.
                        String callbackStr = BridgeJsonHelper.object2JsonString(callbackBean);
                        tempCallback.onResult(callbackStr);
                    }

                });
    }

    /**
     * Arrays.asList wraps the array as a fixed-size list; a null array throws before the query
     * starts, and no reply is sent.
     */
    @Override
    public void queryProductList(final String[] productSkuList, final BridgeCallback callback) {
        XDGPayment.queryProductList((Arrays.asList(productSkuList)), new XDGPaymentCallback<List<ProductSkuInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, List<ProductSkuInfo> productSkuInfoList) {
                Map<String, Object> resultMap = new HashMap<>();
                // products is always set, even on failure, so the caller may get whatever list the
                // SDK passed, possibly null, next to an error map; a zero code adds no error key.
                resultMap.put("products", productSkuInfoList);
                if (callbackBean.code != 0) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", callbackBean.code);
                    errorMap.put("error_msg", callbackBean.debugMessage);
                    resultMap.put("error", errorMap);
                }

                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void queryRestoredPurchases(final BridgeCallback callback) {
        Log.i(TAG, "queryRestoredPurchases");
        XDGPayment.queryRestoredPurchases(new XDGPaymentCallback<List<XDGTransactionInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, List<XDGTransactionInfo> xdgTransactionInfoList) {
                Map<String, Object> resultMap = new HashMap<>();
                // Same shape as the product query but under the transactions key: the list is
                // always included, and the error map appears only for a non-zero code.
                resultMap.put("transactions", xdgTransactionInfoList);
                if (callbackBean.code != 0) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", callbackBean.code);
                    errorMap.put("error_msg", callbackBean.debugMessage);
                    resultMap.put("error", errorMap);
                }

                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void queryWithProductIds(final String[] productSkuIdList, final BridgeCallback callback) {
        Log.i(TAG, "queryWithProductIds");
        // The reply uses the products key like queryProductList, so both responses parse the same
        // way; only the element type differs.
        XDGPayment.queryWithProductIds((Arrays.asList(productSkuIdList)), new XDGPaymentCallback<List<GoogleProductDetails>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, List<GoogleProductDetails> googleProductDetailsList) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("products", googleProductDetailsList);
                if (callbackBean.code != 0) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", callbackBean.code);
                    errorMap.put("error_msg", callbackBean.debugMessage);
                    resultMap.put("error", errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    /**
     * Assembles an XDGTransactionInfo from the caller's token, product id and order id, and copies
     * the same three values into the nested PurchaseDetails. Role, server and ext go to
     * restorePurchase as separate arguments and are echoed in the reply.
     */
    @Override
    public void restorePurchase(String purchaseToken, String productId, String orderId, String roleId, String serverId, String ext, BridgeCallback callback) {
        Log.i(TAG, "restorePurchase:" + purchaseToken + " productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        XDGTransactionInfo xdgTransactionInfo = new XDGTransactionInfo();
        xdgTransactionInfo.purchaseToken = purchaseToken;
        xdgTransactionInfo.productId = productId;
        xdgTransactionInfo.orderId = orderId;

        PurchaseDetails purchaseDetails = new PurchaseDetails();
        purchaseDetails.purchaseToken = purchaseToken;
        purchaseDetails.productId = productId;
        purchaseDetails.orderId = orderId;
        // These two fields are set to fixed values regardless of input, not read from any stored
        // purchase.
        purchaseDetails.purchaseState = 1;
        purchaseDetails.isAcknowledged = true;
        xdgTransactionInfo.replenishmentOrderPurchaseDetails = purchaseDetails;

        XDGPayment.restorePurchase(xdgTransactionInfo, orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult callbackBean, Object bizObj) {
                callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, callbackBean.code, callbackBean.debugMessage));
            }
        });
    }
}
