/*
 * Immutable purchase record where every field must be passed, since none has a default value.
 */
package com.xd.sdk.common.entities

data class ADsPurchaseBean(
    /// 内容类型
    val contentType: String,
    //必须
    val contentName: String,
    //必须
    val contentID: String,
    val contentNum: Int,
    val paymentChannel: String,
    val currency: String,
    val isSuccess: Boolean,
    val currencyAmount: Int,
    val amountYuan: Double,
    val amountFen: Double
)
