/*
 * Declares the server payment calls used in the global flow: checking Google third-party status,
 * creating an internal order and uploading a payment certificate. Each call takes a
 * PaymentLogTrace along with its parameters and yields one RxJava Single.
 */
package com.xd.sdk.payment.global.data.repository

import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import io.reactivex.Single

internal interface PaymentRepository {

    fun checkGoogleThirdPartyStatus(
        params: CheckGoogleThirdPartyParams,
        trace: PaymentLogTrace,
    ): Single<GoogleThirdPartyConfig>

    fun createInternalOrder(params: CheckPayParams, trace: PaymentLogTrace): Single<CheckPayResult>

    fun uploadPayCertificate(params: UploadCertificateParams, trace: PaymentLogTrace): Single<SubmitOrderResult>
}
