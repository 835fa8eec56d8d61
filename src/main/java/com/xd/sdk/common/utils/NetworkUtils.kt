/*
 * Turns Retrofit failures into the SDK's error objects and reports device connectivity. Error
 * bodies are read as JSON through GsonUtils: code and msg first, then detail and a nested data
 * object that parseErrorData turns into plain maps, arrays and primitives. When the resulting code
 * is 40040 and that data maps onto NetBlockTips, showCommonBlockTipsDialog shows it on the top
 * activity and the caller's continuation waits for a dialog button; otherwise the continuation
 * runs at once. getNetworkType labels the active connection and hands cellular generations to
 * matchMobileNetworkType.
 */
package com.xd.sdk.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.entities.NetBlockTips
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.widget.XDCommonDialog
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil

import java.io.IOException
import java.util.HashMap

import retrofit2.HttpException
import retrofit2.Response

object NetworkUtils {

    /**
     * Code defaults to 1028, and msg and detail default to the localized safe-retry string. A null
     * response or body, a JSON null body, or a failure while reading code or msg returns those
     * defaults. A failure in the second block keeps the code and msg already read. Example:
     * {"code":40040,"msg":"x","data":{"k":[1]}} gives code 40040, msg "x", detail still the
     * safe-retry string and errorDataMap {k=[1]}.
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        val safeRetry = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var code = 1028
        var msg = safeRetry
        var detail = safeRetry
        var errorDataMap: Map<String, Any?>? = null
        val body = response?.errorBody()
        if (body != null) {
            val reader = GsonUtils.gson.newJsonReader(body.charStream())
            val obj: JsonObject
            try {
                obj = GsonUtils.gson.fromJson(reader, JsonObject::class.java)
                    ?: return XDGError(code, msg, detail)

                // asInt throws on a non-numeric code, and the catch below then returns an
                // all-default error even if msg was valid.
                code = obj["code"]?.asInt ?: code
                msg = obj["msg"]?.asString ?: msg
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
                return XDGError(code, msg, detail)
            }
            try {
                detail = obj["detail"]?.asString ?: detail

                // Only an object under data is parsed; an array, primitive or JSON null there
                // leaves errorDataMap null.
                errorDataMap = obj["data"]?.let {
                    if (it.isJsonObject) {
                        it.asJsonObject
                    } else {
                        null
                    }
                }?.let {
                    parseErrorData(it)
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        // errorDataMap is set after construction because the constructor used here takes only
        // code, msg and detail.
        return XDGError(code, msg, detail).apply { this.errorDataMap = errorDataMap }
    }


    @Suppress("SameParameterValue")
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context counts as connected, while a missing ConnectivityManager counts as
        // offline.
        context ?: return true
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false

        val activeNetwork = connectivityManager.activeNetworkInfo

        // No active network from the deprecated activeNetworkInfo gives false.
        return activeNetwork?.isAvailable == true
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun matchMobileNetworkType(
        context: Context,
        telephonyManager: TelephonyManager,
        connectivityManager: ConnectivityManager,
    ): String {

        // For API level 30 and higher (Android 11+), use telephonyManager.dataNetworkType
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
                    || telephonyManager.hasCarrierPrivileges())
        ) {
            // Reached on API 30+ only with READ_PHONE_STATE or carrier privileges; otherwise the
            // deprecated networkType is tried, and any exception it throws becomes 0, the value of
            // NETWORK_TYPE_UNKNOWN.
            telephonyManager.dataNetworkType
        } else {
            // Deprecated but still usable for older APIs
            kotlin.runCatching { telephonyManager.networkType }.getOrDefault(0)
        }.let { dataNetworkType ->

            // If dataNetworkType is unknown, fall back to ConnectivityManager below API level 30
            if (dataNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // This return leaves matchMobileNetworkType itself, not just the let block, so on
                // API 30+ an unknown type never reaches the activeNetworkInfo fallback.
                return "unknown"
            } else if (dataNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                // Below API 30 the connectivity subtype is used instead; a subtype of
                // NETWORK_TYPE_LTE maps to "4G", and no active network stays unknown.
                connectivityManager.activeNetworkInfo?.subtype ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
            } else {
                dataNetworkType
            }
        }

        // Determine the network type based on the type value
        return when (type) {
            // Types not listed here, including unknown, fall to the else branch and give
            // "unknown".
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN,
            -> "2G"
            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS,
            -> "3G"
            // 19 is the hidden LTE carrier aggregation type
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, 19 -> "4G"

            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "unknown"
        }
    }

    /**
     * Nested objects recurse, an empty object gives null rather than an empty map, and an
     * exception at any level is logged and turns that level into null. Example:
     * {"a":{},"b":[],"c":[{"x":1},"s",[2]],"d":null} gives {a=null, c=[{x=1}, "s", null],
     * d=JsonNull}; b is left out because empty arrays are skipped.
     */
    private fun parseErrorData(data: JsonObject): Map<String, Any?>? {
        return try {
            data.run {
                val set = entrySet()
                if (set.isNullOrEmpty()) {
                    return@run null
                }
                val map = HashMap<String, Any?>(set.size)
                for (entry in set) {
                    val key = entry.key
                    val value = entry.value
                    if (value.isJsonObject) {
                        val valueObj = value.asJsonObject
                        map[key] = parseErrorData(valueObj)
                    } else if (value.isJsonArray) {
                        val valueArray = value.asJsonArray?.takeIf { it.size() > 0 }
                            ?: continue
                        val array = arrayOfNulls<Any>(valueArray.size())
                        for (i in 0 until valueArray.size()) {
                            // Objects are parsed recursively and primitives are read directly. Any
                            // other element is stored as null.
                            val element = valueArray[i]
                            array[i] = if (element.isJsonObject) {
                                parseErrorData(element.asJsonObject)
                            } else if (element.isJsonPrimitive) {
                                parseJsonPrimitive(element.asJsonPrimitive)
                            } else {
                                null
                            }
                        }
                        map[key] = array
                    } else if (value.isJsonPrimitive) {
                        val primitive = value.asJsonPrimitive
                        map[key] = parseJsonPrimitive(primitive)
                    } else {
                        // Only JSON null reaches here, so the map holds Gson's JsonNull rather
                        // than a Kotlin null.
                        map[key] = value.asJsonNull
                    }
                }
                map
            }
        } catch (e: Exception) {
            XDLogger.w("parse error data failed: $e")
            null
        }
    }

    /**
     * Numbers come back as a Number without picking Int or Double, so callers must convert; other
     * primitives become String or Boolean.
     */
    private fun parseJsonPrimitive(primitive: JsonPrimitive): Any? {
        return if (primitive.isString) {
            primitive.asString
        } else if (primitive.isNumber) {
            primitive.asNumber
        } else if (primitive.isBoolean) {
            primitive.asBoolean
        } else {
            null
        }
    }

    /**
     * Shows the tips as an HTML-formatted dialog with no left button; both the close button and
     * the right button call continueFunc.
     */
    private fun showCommonBlockTipsDialog(tips: NetBlockTips, continueFunc: () -> Unit) {
        // With no top activity, nothing is shown and continueFunc is called directly.
        LifeUtil.getTopActivity()?.let {
            XDCommonDialog.newInstance(
                title = tips.title.orEmpty(),
                content = tips.content.orEmpty(),
                contentHtmlFormat = true,
                leftButtonText = "",
                rightButtonText = tips.positiveButton.orEmpty(),
                closeButtonClickFunc = {
                    continueFunc()
                },
                rightButtonClickFunc = {
                    continueFunc()
                    false
                }
            ).show(
                it.fragmentManager,
                XDCommonDialog::class.java.simpleName
            )
        } ?: continueFunc()
    }

    /**
     * The error's data map is serialized to JSON and read back as NetBlockTips. Only bizCode 40040
     * with a map that yields a non-null NetBlockTips shows the dialog and returns early; otherwise
     * continueFunc is called right away.
     */
    fun checkNetworkBlock(networkError: NetworkError, continueFunc: () -> Unit) {
        if (networkError.bizCode == 40040) {
            networkError.errorDataMap?.let {
                val s = GsonUtils.obj2Json(it)
                GsonUtils.json2Obj(s, NetBlockTips::class.java)
            }?.let {
                showCommonBlockTipsDialog(it, continueFunc)
                return
            }
        }
        return continueFunc()
    }

    /**
     * Parses like convertErrorBody2XDGError but also keeps the HTTP status, which is 1028 when
     * there is no response. Each early return passes the current code, msg and detail with a null
     * errorDataMap.
     */
    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        val httpCode = response?.code() ?: 1028
        var code = 1028
        val safeRetry = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var msg = safeRetry
        var detail = safeRetry
        var errorDataMap: Map<String, Any?>? = null
        val body = response?.errorBody()
        if (body != null) {
            val reader = GsonUtils.gson.newJsonReader(body.charStream())
            val obj: JsonObject
            try {
                obj = GsonUtils.gson.fromJson<JsonObject?>(reader, JsonObject::class.java)
                    ?: return NetworkError(httpCode, code, msg, detail, errorDataMap)

                code = obj["code"]?.asInt ?: code
                msg = obj["msg"]?.asString ?: msg
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
                return NetworkError(httpCode, code, msg, detail, errorDataMap)
            }
            try {
                detail = obj["detail"]?.asString ?: detail

                errorDataMap = obj["data"]?.let {
                    if (it.isJsonObject) {
                        it.asJsonObject
                    } else {
                        null
                    }
                }?.let {
                    parseErrorData(it)
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        return NetworkError(httpCode, code, msg, detail, errorDataMap)
    }

    /**
     * Returns "WIFI", a generation label from matchMobileNetworkType, or "unknown". An Ethernet or
     * VPN network is not labelled as such: it falls through to the telephony lookup, so its label
     * depends on the cellular state.
     */
    @SuppressLint("WrongConstant")
    fun getNetworkType(context: Context): String {
        // Without the ACCESS_NETWORK_STATE permission the network type can't be read
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return "unknown"
        }

        // Get connectivity manager, which provides network state information
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "unknown"

        // Get the active network, which might be Wi-Fi, mobile data, or another type
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = activeNetwork?.let {
            connectivityManager.getNetworkCapabilities(it)
        }
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            return "WIFI"
        }
        // Only an active network with none of these transports that is also unvalidated stops
        // here. A missing network or missing capabilities still falls through to the telephony
        // lookup.
        if (capabilities != null &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            && !capabilities.hasTransport(7)
            && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        ) {
            // The active network uses none of the known transports and isn't validated
            return "unknown"
        }

        // Resolve the mobile network generation through the telephony manager
        return context.getSystemService(Context.TELEPHONY_SERVICE).let {
            // A missing service, or one that is not a TelephonyManager, gives "unknown".
            if (it is TelephonyManager) {
                it
            } else {
                null
            }
        }?.let {
            matchMobileNetworkType(context, it, connectivityManager)
        } ?: "unknown"
    }

    /**
     * Works like checkNetworkBlock but is keyed on the XDGError code; continueFunc receives the
     * same parsed error, after the dialog when one is shown.
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc: (XDGError) -> Unit) {
        convertErrorBody2XDGError(response).let { xdgError ->
            if (xdgError.code == 40040) {
                xdgError.errorDataMap?.let {
                    val s = GsonUtils.obj2Json(it)
                    GsonUtils.json2Obj(s, NetBlockTips::class.java)
                }?.let {
                    showCommonBlockTipsDialog(it) { continueFunc(xdgError) }
                    return
                }
            }
            continueFunc(xdgError)
        }
    }

    /**
     * HttpException keeps its status and server body. IOException uses 1029 for both the HTTP and
     * business codes, and any other throwable uses 1028. Each carries the throwable's message,
     * which may be null.
     */
    fun throwableMap2NetworkError(throwable: Throwable): NetworkError {
        //网络请求异常
        if (throwable is HttpException) {
            return convertErrorBody2NetworkError(throwable.response())
        } else if (throwable is IOException) {
            return NetworkError(1029, 1029, throwable.message)
        }

        return NetworkError(1028, 1028, throwable.message)
    }
}
