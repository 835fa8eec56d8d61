/*
 * Carries order, role, product and price fields as public mutable members, all set by one
 * constructor that copies its fourteen arguments in declaration order. It implements Serializable,
 * so it can be written to a Java object stream.
 */
package com.xd.sdk.payment.entities;

import java.io.Serializable;

public class CheckPayParams implements Serializable {
    public String appRoleId;
    public String appServerId;
    public int channelType;
    public String currency;
    public int orderType;
    public String outTradeNo;
    public int paymentType;
    public String productId;
    public String remark;
    public String userId;
    public String refundTradeNo;
    public String eventSessionId;
    /**
     * The price and its micros amount are both kept as strings, so any arithmetic needs parsing
     * first.
     */
    public String price;
    public String priceAmountMicros;

    /**
     * Eleven of the fourteen parameters are Strings, many of them adjacent, so swapped arguments
     * compile without error; match this order at every call.
     */
    public CheckPayParams(String appRoleId, String appServerId, int channelType, String currency, int orderType, String outTradeNo, int paymentType, String productId, String remark, String userId, String refundTradeNo, String eventSessionId, String price, String priceAmountMicros) {
        this.appRoleId = appRoleId;
        this.appServerId = appServerId;
        this.channelType = channelType;
        this.currency = currency;
        this.orderType = orderType;
        this.outTradeNo = outTradeNo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.remark = remark;
        this.userId = userId;
        this.refundTradeNo = refundTradeNo;
        this.eventSessionId = eventSessionId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }
}
