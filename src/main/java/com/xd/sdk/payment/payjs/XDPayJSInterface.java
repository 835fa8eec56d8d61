package com.xd.sdk.payment.payjs;

/**
 * Subclasses supply order-creation logging hooks; each takes the channel, order id and SKU code.
 */
public abstract class XDPayJSInterface {

    /**
     * 创建订单日志上报
     * @param channelName 支付渠道
     * @param orderId 订单号
     * @param skuId 商品码
     */
    public abstract void logCreateOrder(String channelName, String orderId, String skuId);

    /**
     * 订单创建成功
     * @param channelName 支付渠道
     * @param orderId 订单号
     * @param skuId 商品码
     */
    public abstract void logOrderCreateSuccess(String channelName, String orderId, String skuId);

    /**
     * 订单创建失败
     * @param channelName 支付渠道
     * @param orderId 订单号
     * @param skuId 商品码
     * @param errorMessage 错误信息
     */
    public abstract void logOrderCreateFailed(String channelName, String orderId, String skuId, String errorMessage);
}
