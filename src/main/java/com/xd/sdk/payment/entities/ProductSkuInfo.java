/*
 * Gson-mapped product record; every price and code is kept as a string.
 */
package com.xd.sdk.payment.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 商品信息实体类
 */
public class ProductSkuInfo implements Serializable {
    public String channelSkuCode;//渠道平台商品ID
    public String currency; //币种
    public String productSkuCode;//云快充商品ID
    public String productSkuName;//商品名字
    /**
     * Gson fills this field from the JSON key displayCostPrice, not displayPrice.
     */
    @SerializedName("displayCostPrice")
    public String displayPrice;//商品显示的价格
    public String costPrice;//商品真实价格
    public String region; //国家/地区
    public String desc;//商品描述
    public String salePrice;//促销价格
}
