/*
 * Holds a serializable snapshot of one purchase, copied from a PurchaseDetails. The nested Builder
 * copies the purchase fields in its constructor, and build() hands the builder to the public
 * constructor, which copies them onto the new instance. The source PurchaseDetails object is also
 * kept, and getOriginPurchaseDetails returns it. The builder path never sets
 * replenishmentOrderPurchaseDetails, so code that needs it must assign the public field directly.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class XDGTransactionInfo implements Serializable {

    /**
     * 订单的ID。
     */
    public String orderId;
    /**
     * 购买此商品的应用的包名。
     */
    public String packageName;
    /**
     * 商品的ID。
     */
    public String productId;
    /**
     * 订单创建的时间。
     */
    public long purchaseTime;
    /**
     * 令牌，用于区分购买行为和/或商品。
     */
    public String purchaseToken;
    /**
     * 订单的状态。
     */
    public int purchaseState;
    /**
     * 额外的字符串，用于存储有关订单的额外信息。
     */
    public String developerPayload;
    /**
     * 商品是否已經被確認。
     */
    public boolean acknowledged;
    /**
     * 商品是否已被设置为自动续订。
     */
    public boolean autoRenewing;

    /**
     * 补单信息
     */
    public PurchaseDetails replenishmentOrderPurchaseDetails;

    /**
     * Set only through the Builder path and has no setter, so it stays null for instances made
     * with the no-argument constructor.
     */
    private PurchaseDetails originPurchaseDetails;

    /**
     * Leaves every field at its Java default: null strings, zero time and state, and false flags.
     */
    public XDGTransactionInfo() {

    }

    /**
     * Copies every builder value except the replenishment details, which stay null here.
     */
    public XDGTransactionInfo(Builder builder) {
        this.orderId = builder.orderId;
        this.packageName = builder.packageName;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.developerPayload = builder.developerPayload;
        this.acknowledged = builder.acknowledged;
        this.autoRenewing = builder.autoRenewing;
        this.originPurchaseDetails = builder.originPurchaseDetails;
    }

    public PurchaseDetails getOriginPurchaseDetails() {
        return this.originPurchaseDetails;
    }



    public static class Builder {

        private String orderId;
        private String packageName;
        private String productId;
        private long purchaseTime;
        private String purchaseToken;
        private int purchaseState;
        private String developerPayload;
        private boolean acknowledged;
        private boolean autoRenewing;
        private PurchaseDetails originPurchaseDetails;

        /**
         * The argument is read at once, so a null one fails here rather than at build(); the
         * isAcknowledged and isAutoRenewing flags map onto the plain-named fields.
         */
        public Builder(PurchaseDetails purchaseDetails){
            this.orderId = purchaseDetails.orderId;
            this.packageName = purchaseDetails.packageName;
            this.productId = purchaseDetails.productId;
            this.purchaseTime = purchaseDetails.purchaseTime;
            this.purchaseToken = purchaseDetails.purchaseToken;
            this.purchaseState = purchaseDetails.purchaseState;
            this.developerPayload = purchaseDetails.developerPayload;
            this.acknowledged = purchaseDetails.isAcknowledged;
            this.autoRenewing = purchaseDetails.isAutoRenewing;
            this.originPurchaseDetails = purchaseDetails;
        }

        /**
         * Each call makes a new instance, and instances built from the same builder share one
         * origin PurchaseDetails reference.
         */
        public XDGTransactionInfo build(){
            return new XDGTransactionInfo(this);
        }

    }

}
