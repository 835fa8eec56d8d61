// Stand-in for the maker's client SDK (v4) entry point: init keeps the options, hands the module
// options to the modules (compliance, events) and registers the device-id (gid) service.
package com.taptap.sdk.core

import android.content.Context
import android.util.Log
import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.common.services.LocalGidService
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import standin.tapsdk.TapStandIn
import com.taptap.sdk.servicemanager.ServiceManager

object TapTapSdk {

    @Volatile
    internal var options: TapTapSdkOptions? = null
        private set

    @Volatile
    internal var preferredLanguage: TapTapLanguage = TapTapLanguage.AUTO
        private set

    /** Refused (logged, nothing kept) when the client id is empty. */
    @JvmStatic
    fun init(context: Context, sdkOptions: TapTapSdkOptions, vararg moduleOptions: TapTapSdkBaseOptions) {
        if (sdkOptions.clientId.isBlank()) {
            Log.e("TapTapSdk", "init refused: client id is empty")
            return
        }
        TapStandIn.attach(context)
        options = sdkOptions
        preferredLanguage = sdkOptions.preferredLanguage
        TapTapCompliance.configure(moduleOptions.filterIsInstance<TapTapComplianceOptions>().firstOrNull())
        TapTapEvent.configure(moduleOptions.filterIsInstance<TapTapEventOptions>().firstOrNull())
        ServiceManager.registerService(GidService::class.java, LocalGidService(sdkOptions.clientId))
    }

    @JvmStatic
    fun setPreferredLanguage(language: TapTapLanguage) {
        preferredLanguage = language
    }
}
