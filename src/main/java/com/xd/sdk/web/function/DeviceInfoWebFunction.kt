/*
 * Answers the getDeviceInfo bridge call with a flat string map. It starts from the common
 * request-header parameters, computed at the server-calibrated time. It then adds the device and
 * SDK languages, fixed SDK version strings, and the app id, client id, country code and region
 * type when they are available. The call fails early if the common SDK is not initialized.
 */
package com.xd.sdk.web.function

import android.os.Build
import android.os.LocaleList
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.ServerTimeManager
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction
import java.util.Locale

class DeviceInfoWebFunction : IWebFunction {

    /**
     * Uses the first entry of the user's locale list on API 24 and above, otherwise the default
     * locale; English (US) gives "en_US", and a locale with no country gives "en_".
     */
    private fun getLangValue(): String {
        val locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList.getDefault()[0]
            } else {
                Locale.getDefault()
            }
        return "${locale.language}_${locale.country}"
    }

    override fun getName(): String {
        return "getDeviceInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }
        // Without an arguments loader an empty map is used, so the response still carries the
        // fields added below.
        val result: MutableMap<String, String> =
            (CommonParameterManager.getInstance()
                .argumentsLoader
                ?.convertToHeadMap(ServerTimeManager.instance.calibrationTime)
                ?: mutableMapOf())

        result["lang"] = getLangValue()
        result["sdkLang"] = Res.INSTANCE.getLang()
        result["sdkVer"] = "7.7.3"
        result["sdkVerCode"] = "7070300"

        // Null or empty ids are left out of the map instead of being sent as blanks.
        XDConfigManager.getInstance().xdConfig?.let { config ->
            config.appId?.takeIf { it.isNotEmpty() }?.let { result["appId"] = it }
            config.clientId?.takeIf { it.isNotEmpty() }?.let { result["clientId"] = it }

        }
        EnvHelper.getTargetCountryOrRegion()?.takeIf { it.isNotEmpty() }?.let { result["countryCode"] = it }

        // regionType is only written for CN; otherwise the key is absent.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            result["regionType"] = "CN"
        }
        callbackFunction.callback(WebBridgeResponse.Success(result))
    }
}
