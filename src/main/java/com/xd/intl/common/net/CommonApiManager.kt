/*
 * Forwards device preference updates to the shared Api service and returns that service's Single
 * for the caller to subscribe to.
 */
package com.xd.intl.common.net

import com.xd.intl.common.data.model.DevicePreferencesConfig

import io.reactivex.Single

object CommonApiManager {

    fun updateDevicePreferences(devicePreferencesConfig: DevicePreferencesConfig): Single<Unit> {
        return Api.getInstance().commonApiService.updateDevicePreferences(devicePreferencesConfig)
    }
    
}
