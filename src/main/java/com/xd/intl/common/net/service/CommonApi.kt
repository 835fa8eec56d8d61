package com.xd.intl.common.net.service

import com.xd.intl.common.config.XDGServerConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.entities.AgreementConfigV2
import com.xd.intl.common.entities.AgreementConfirmParam
import com.xd.intl.common.entities.AgreementConfirmResult
import com.xd.intl.common.entities.UploadConfigWrapper

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Desc: 通用api
 */
interface CommonApi {

    /**
     * 上传配置
     */
    @POST("/api/v1/config/upload")
    fun uploadConfig(@Body configWrapper: UploadConfigWrapper?): Observable<Any>

    /**
     * 更新设备偏好
     */
    @POST("/api/config/v1/device/set")
    fun updateDevicePreferences(@Body devicePreferencesConfig: DevicePreferencesConfig): Single<Unit>

    /**
     * 获取协议的地址
     */
    @GET("/api/init/v2/agreement")
    fun fetchAgreementConfigV2(): Observable<AgreementConfigV2>

    /**
     * 上传用户是否同意了协议
     */
    @POST("/api/account/v1/agreement/confirm")
    fun uploadAgreementConfirm(@Body agreementConfirmParam: AgreementConfirmParam): Observable<AgreementConfirmResult>

    /**
     * 获取 TDS 的核心配置
     */
    @GET("/api/init/v1/config")
    fun fetchTDSCoreConfig(): Observable<XDGServerConfig>
}
