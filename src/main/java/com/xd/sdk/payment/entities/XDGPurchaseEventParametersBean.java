/*
 * Carries a purchase's order ID, product ID, revenue, currency and quantity, and can pass them
 * through an Android Parcel. writeToParcel writes the five fields in a fixed order. The protected
 * Parcel constructor, used by CREATOR, and readFromParcel both read them back in that same order.
 * Changing the order or the type of a field in one place but not the others corrupts every field
 * read after it.
 */
package com.xd.sdk.payment.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购买事件需要用到的扩展参数类
 * Order ID <String>  -> 云快充内部订单号
 * Product ID <String>   -> SKU商品ID
 * Revenue <Decimal>   ->  商品实际价格，不是显示价格
 * Currency <String> -> 货币代码
 * Quantity <String> -> 订单中单个商品的总数
 */
public class XDGPurchaseEventParametersBean implements Parcelable {

    private String orderID;
    private String productID;
    /**
     * The only non-String field; it goes through writeDouble and readDouble, so it must stay third
     * on both the write and read sides.
     */
    private double revenue;
    private String currency;
    private String quantity;

    /**
     * @param orderID    云快充内部订单号
     * @param productID  SKU商品ID
     * @param revenue    商品实际价格，不是显示价格
     * @param currency   货币代码
     * @param quantity   订单中单个商品的总数
     */
    public XDGPurchaseEventParametersBean(String orderID, String productID, double revenue,
                                          String currency, String quantity) {
        this.orderID = orderID;
        this.productID = productID;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public String getQuantity() {
        return quantity;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Overwrites all five fields of an existing object in place, in the same order writeToParcel
     * used.
     */
    public void readFromParcel(Parcel in) {
        orderID = in.readString();
        productID = in.readString();
        revenue = in.readDouble();
        currency = in.readString();
        quantity = in.readString();
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<XDGPurchaseEventParametersBean> CREATOR = new Creator<XDGPurchaseEventParametersBean>() {

        @Override
        public XDGPurchaseEventParametersBean createFromParcel(Parcel source) {
            return new XDGPurchaseEventParametersBean(source);
        }

        @Override
        public XDGPurchaseEventParametersBean[] newArray(int size) {
            return new XDGPurchaseEventParametersBean[size];
        }
    };

    protected XDGPurchaseEventParametersBean(Parcel in) {
        orderID = in.readString();
        productID = in.readString();
        revenue = in.readDouble();
        currency = in.readString();
        quantity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here sets the parcel layout: orderID, productID, revenue as a double,
        // currency, quantity.
        dest.writeString(orderID);
        dest.writeString(productID);
        dest.writeDouble(revenue);
        dest.writeString(currency);
        dest.writeString(quantity);
    }
}
