/*
 * Thin client over the PaymentApi service obtained from the Api singleton. Some methods pack
 * positional arguments into a request entity before calling the API, while others forward ids
 * unchanged. Each method returns the API's Observable without subscribing to it, so the caller
 * decides when the request runs and on which scheduler. No state is shared between calls beyond
 * the api reference.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.service.PaymentApi;

import io.reactivex.Observable;

import java.util.List;

public class PaymentService {

    /**
     * Resolved once per instance in the constructor and never reassigned.
     */
    final PaymentApi api;

    public PaymentService(){
        // Api.getInstance() is called whenever a PaymentService is constructed, not when the first
        // request is made.
        api = Api.getInstance().getXDBizService(PaymentApi.class);
    }

    /**
     * Arguments go to the params constructor strictly by position, and most of them are Strings,
     * so swapping two of them still compiles but sends wrong fields.
     */
    public Observable<CheckPayResult> createInlinePayOrder(String price, String orderId, int count, String cpProductName,
                                                           int type, String productId, int inlineWebItemId, String accountId,
                                                           String savePurchaseTokenURL, String callbackWeb,
                                                           String extend, String extend1, String extend2,
                                                           String useDiscount
                                                           ){

        // the params field after callbackWeb is left unset
        InlineWebPayOrderParams params = new InlineWebPayOrderParams(price,orderId,count,cpProductName,
                type,productId,inlineWebItemId,accountId,
                savePurchaseTokenURL,callbackWeb,null,extend,extend1,extend2,useDiscount);

        return api.createInlineWebPayOrder(params);
    }

    public Observable<CheckPayResult> createInternalOrder(String price, String orderId, int count, String cpProductName, int type,
                                                          String productId, int itemType, String productInfo, String serverId,
                                                          String roleId, String roleName, String roleLevel,
                                                          String extend, String useDiscount
    ){

        // The argument order mirrors the method signature one to one; CheckPayParams receives the
        // fourteen values unchanged.
        CheckPayParams params = new CheckPayParams(price,orderId,count,cpProductName,type,
                productId,itemType,productInfo,serverId,roleId,roleName,roleLevel,extend,useDiscount);

        return api.createInternalOrder(params);
    }

    public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderId){
        return api.queryOrderStatus(orderId);
    }


    public Observable<SubmitOrderResult> uploadPayCertificate(int channelId, String orderId, int payNum, String currency, String name, String payData, String extras, int payType,
                              String roleId, String serverId, String purchaseToken){

        // Same positional packing as the order methods; channelId, payNum and payType are the only
        // int positions among the eleven.
        SubmitOrderParams params = new SubmitOrderParams(channelId,orderId,payNum,currency,name,payData,extras,payType,
                roleId,serverId,purchaseToken);

        return api.uploadPayCertificate(params);
    }


    public Observable<RefundDetailsWrapper> fetchRefundList(){

        // The user id is read when this method is called, before anything subscribes, so the
        // current user must be available at that moment.
        return api.fetchRefundList(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
    }

    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(String gid, String cpProductIds){

        // Both identifiers are forwarded unchanged; cpProductIds travels as a single string.
        return api.queryGameProductSkuInfo(gid,cpProductIds);
    }



}
