/*
 * Holds one order's identifiers, extra data, type codes and promotion flag in public fields, with
 * a constructor that sets all nine. clone copies through that constructor, and toString prints
 * every field for logs.
 */
package com.xd.sdk.payment.entities;

import java.io.Serializable;

/**
 * 老的订单信息
 *
 */
public class LegacyOrderInfo implements Cloneable, Serializable {
    public String orderId;
    public String productId;
    public String roleId;
    public String serverId;
    public String ext;
    public int orderType;
    public int subOrderType;
    public String gameOrderId;
    public boolean promotion;

    public LegacyOrderInfo(String orderId, String productId, String roleId, String serverId, String ext,
                           int orderType, int subOrderType, String gameOrderId, boolean promotion) {
        this.orderId = orderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.orderType = orderType;
        this.subOrderType = subOrderType;
        this.gameOrderId = gameOrderId;
        this.promotion = promotion;
    }

    @Override
    public Object clone() {
        // Builds a fresh object rather than calling super.clone, so no CloneNotSupportedException
        // can arise. String fields are shared, but Strings cannot change, so edits to the copy
        // never reach the original. The return type is Object, so callers must cast.
        return new LegacyOrderInfo(orderId, productId, roleId, serverId, ext
                , orderType, subOrderType, gameOrderId, promotion);
    }

    @Override
    public String toString() {
        // The printed label is XDGOrderInfo, not this class's name, so search logs for that label.
        return "XDGOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", ext='" + ext + '\'' +
                ", orderType=" + orderType +
                ", subOrderType=" + subOrderType +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", promotion=" + promotion +
                '}';
    }
}
