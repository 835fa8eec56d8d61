/*
 * Holds one QR-code order as a Serializable value for the scan-to-pay dialog. In
 * CNPaymentComponent, nowTime comes from the HTTP Date header and amount from the sale price.
 */
package com.xd.intl.payment.entities

import java.io.Serializable

data class ScanQRCodePayInfo(val payType: String, // 支付渠道名称
                             val payUrl: String, // 支付的地址
                             val tradeNo: String, // 供应商自己订单号
                             val pollingTime: Int,  // 轮询时间
                             val nowTime: Long,  // 返回的服务端时间戳
                             val timeExpire: Long, // 订单过期时间
                             val amount: Double // 支付金额
) : Serializable
