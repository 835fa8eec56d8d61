/*
 * Thin facade that forwards device preference uploads to the shared Api instance's common service
 * as a Single.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.data.model.DevicePreferencesConfig

import io.reactivex.Single

object CommonApiManager {

    /**
     * 上报设备偏好
     */
    fun updateDevicePreferences(devicePreferencesConfig: DevicePreferencesConfig): Single<Unit> =
        Api.getInstance().commonApiService.updateDevicePreferences(devicePreferencesConfig)
}
