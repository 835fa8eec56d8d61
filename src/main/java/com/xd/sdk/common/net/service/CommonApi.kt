/*
 * Declares the Retrofit endpoints for the SDK's common services: reading server and agreement
 * configuration, and posting device preferences, agreement confirmations and uploaded
 * configuration. Each call returns an RxJava stream, and the request runs when that stream is
 * subscribed.
 */
package com.xd.sdk.common.net.service

import io.reactivex.Observable
import com.xd.sdk.common.config.XDGServerConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.common.entities.AgreementConfirmParam
import com.xd.sdk.common.entities.AgreementConfirmResult
import com.xd.sdk.common.entities.UploadConfigWrapper
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** sdk-common 公共 API */
interface CommonApi {
  /**
   * These paths start with a slash, so Retrofit resolves them from the host root and drops any
   * path segment of the base URL.
   */
  @GET("/api/init/v1/config") fun fetchTDSCoreConfig(): Observable<XDGServerConfig>

  @GET("/api/init/v2/agreement") fun fetchAgreementConfigV2(): Observable<AgreementConfigV2>

  /**
   * Returns Single<Unit>, so subscribers get one success signal with no useful payload, or an
   * error.
   */
  @POST("/api/config/v1/device/set") fun updateDevicePreferences(
    @Body devicePreferencesConfig: DevicePreferencesConfig
  ): Single<Unit>

  @POST("/api/account/v1/agreement/confirm") fun uploadAgreementConfirm(
    @Body agreementConfirmParam: AgreementConfirmParam
  ): Observable<AgreementConfirmResult>

  @POST("/api/v1/config/upload") fun uploadConfig(
    @Body uploadConfigWrapper: UploadConfigWrapper?
  ): Observable<Any>
}
