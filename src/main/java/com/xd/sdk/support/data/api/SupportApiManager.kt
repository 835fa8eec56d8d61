/*
 * Retrofit calls that ask for the customer-service page address: one POST for a logged-in player
 * and one for an anonymous player, who is named by the anonymousId query parameter. Both send the
 * request params as the JSON body and answer a Single<SupportBean>. SupportApiManager builds the
 * service from Api and forwards each call to it.
 */
package com.xd.sdk.support.data.api

import com.xd.sdk.common.net.Api
import com.xd.sdk.support.bean.SupportBean
import com.xd.sdk.support.domain.model.CustomerServiceReqParams
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface SupportApi {

    @POST("/api/support/v1/url")
    fun getUserCustomerSupportUrl(@Body params: CustomerServiceReqParams): Single<SupportBean>

    @POST("/api/support/v1/anonymous/url")
    fun getAnonymousCustomerSupportUrl(
        @Query("anonymousId") anonymousId: String,
        @Body params: CustomerServiceReqParams
    ): Single<SupportBean>
}

object SupportApiManager {

    /**
     * SYNCHRONIZED makes the service get built once, even when several threads touch it first at
     * the same time.
     */
    private val supportApi: SupportApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Api.getInstance().getXDBizService(SupportApi::class.java)
    }

    /**
     * Only returns the Single; the request is sent when the caller subscribes to it.
     */
    fun getUserCustomerSupportUrl(params: CustomerServiceReqParams) =
        supportApi.getUserCustomerSupportUrl(params)

    fun getAnonymousCustomerSupportUrl(anonymousId: String, params: CustomerServiceReqParams) =
        supportApi.getAnonymousCustomerSupportUrl(anonymousId, params)
}
