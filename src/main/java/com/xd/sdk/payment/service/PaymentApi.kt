/*
 * Declares the payment backend's HTTP endpoints as a Retrofit interface. Each call returns an
 * RxJava Single that emits one decoded body or an error, and no request goes out until the Single
 * is subscribed. createInternalOrder and createScanQRCodeOrder post to the same createOrder path
 * with different bodies. Only the scan variant wraps its result in Response, so its caller can
 * read the status code and headers, and a non-2xx status does not by itself end in an error. In
 * queryGameProductSkuInfo a null region leaves that query parameter out of the URL.
 */
package com.xd.sdk.payment.service

import com.xd.sdk.payment.data.dto.request.ChannelPreCheckParams
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.ChannelPreCheckConfig
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.data.dto.response.RepayOrdersResponse
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.OrderStatusData
import com.xd.sdk.payment.entities.ProductSkuInfo
import com.xd.sdk.payment.entities.ScanQRCodeCheckPayParams
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 支付相关网络API接口。
 *
 * 封装了与支付后台服务交互的HTTP请求，包括通道预校验、
 * 订单创建、订单状态查询、支付凭证上报以及用户订单获取等操作。
 */
interface PaymentApi {

    /**
     * 通道预校验
     * POST /payment/config/v1/channel/preCheck
     */
    @POST("/payment/config/v1/channel/preCheck")
    fun channelPreCheck(
        @Body params: ChannelPreCheckParams,
    ): Single<ChannelPreCheckConfig>

    /**
     * 创建站内订单。
     * POST /trade/v1/client/createOrder
     */
    @POST("/trade/v1/client/createOrder")
    fun createInternalOrder(
        @Body params: CheckPayParams,
    ): Single<CheckPayResult>

    /**
     * 创建扫码订单，返回完整 HTTP 响应。
     * POST /trade/v1/client/createOrder
     */
    @POST("/trade/v1/client/createOrder")
    fun createScanQRCodeOrder(
        @Body params: ScanQRCodeCheckPayParams,
    ): Single<Response<CheckPayResult>>

    /**
     * 查询扫码订单状态。
     * GET /order/v1/web/{appId}/{tradeNo}
     */
    @GET("/order/v1/web/{appId}/{tradeNo}")
    fun queryScanQRCodeOrderStatus(
        @Path("appId") appId: String,
        @Path("tradeNo") tradeNo: String,
    ): Single<OrderStatusData>

    /**
     * 上传支付凭证。
     * POST /callback/v1/client/pay/notify
     */
    @POST("/callback/v1/client/pay/notify")
    fun uploadPayCertificate(
        @Body params: UploadCertificateParams,
    ): Single<SubmitOrderResult>

    /**
     * 查询游戏商品SKU信息。
     * GET /payment/product/v1/query/game/skus
     */
    @GET("/payment/product/v1/query/game/skus")
    fun queryGameProductSkuInfo(
        @Query("skus") skus: String,
        @Query("region") region: String?,
    ): Single<List<ProductSkuInfo>>

    /**
     * The v2 SKU query takes no region parameter; skus is still sent as one query string, as in
     * v1.
     */
    @GET("/payment/product/v2/query/game/skus")
    fun queryGameProductSkuInfoV2(
        @Query("skus") skus: String,
    ): Single<List<ProductSkuInfo>>

    /**
     * 获取用户的 repay 订单。
     * GET /order/v1/user/repayOrders
     */
    @GET("/order/v1/user/repayOrders")
    fun fetchRepayOrders(
        @Query("userId") userId: String,
    ): Single<RepayOrdersResponse>

    /**
     * 检查Google第三方支付状态。
     * POST /payment/config/v1/google/thirdParty
     */
    @POST("/payment/config/v1/google/thirdParty")
    fun checkGoogleThirdPartyStatus(
        @Body params: CheckGoogleThirdPartyParams,
    ): Single<GoogleThirdPartyConfig>
}
