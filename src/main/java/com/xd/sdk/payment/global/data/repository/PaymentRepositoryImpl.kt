/*
 * Implements PaymentRepository by passing each call straight to PaymentApiManager with the same
 * params and trace, with no caching, retries or mapping in between.
 */
package com.xd.sdk.payment.global.data.repository

import com.xd.sdk.payment.analytics.PaymentLogTrace
import com.xd.sdk.payment.data.dto.request.CheckGoogleThirdPartyParams
import com.xd.sdk.payment.data.dto.response.GoogleThirdPartyConfig
import com.xd.sdk.payment.entities.CheckPayParams
import com.xd.sdk.payment.entities.CheckPayResult
import com.xd.sdk.payment.entities.SubmitOrderResult
import com.xd.sdk.payment.entities.UploadCertificateParams
import com.xd.sdk.payment.utils.PaymentApiManager
import io.reactivex.Single

/**
 * Has no fields, so instances hold no state of their own.
 */
internal class PaymentRepositoryImpl : PaymentRepository {

    override fun checkGoogleThirdPartyStatus(
        params: CheckGoogleThirdPartyParams,
        trace: PaymentLogTrace,
    ): Single<GoogleThirdPartyConfig> {
        // Returns the manager's Single unchanged, so its errors and threading are whatever
        // PaymentApiManager's Single does.
        return PaymentApiManager.checkGoogleThirdPartyStatus(params, trace)
    }

    override fun createInternalOrder(params: CheckPayParams, trace: PaymentLogTrace): Single<CheckPayResult> {
        return PaymentApiManager.createInternalOrder(params, trace)
    }

    override fun uploadPayCertificate(params: UploadCertificateParams, trace: PaymentLogTrace): Single<SubmitOrderResult> {
        return PaymentApiManager.uploadPayCertificate(params, trace)
    }
}
