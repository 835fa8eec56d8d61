/*
 * Turns failed HTTP responses and thrown errors into NetworkError or XDGError values, and shows a
 * tips dialog before continuing when the server sends block code 40040. Both converters read the
 * error body as a JSON object and take code, msg and detail from it. Missing parts fall back to
 * 1028 and a localized retry string, and the data object is flattened into a map by
 * parseErrorData. checkNetworkBlock and parseResponseErrorBody turn that map back into
 * NetBlockTips; when that works, the caller's continuation goes through showCommonBlockTipsDialog,
 * otherwise it runs at once.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.entities.NetBlockTips
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.widget.XDCommonDialog
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

object NetworkUtils {

    /**
     * Recursively turns a JSON object into a map: nested objects become maps, arrays become arrays,
     * and JSON null is kept as the JsonNull value. Array elements that are objects become maps,
     * primitives are read directly, anything else is null.
     */
    private fun parseErrorData(jsonObject: JsonObject): Map<String, Any?>? {
        return try {
            val entries = jsonObject.entrySet()
            // An object with no members yields null rather than an empty map, so callers treat the
            // error data as absent and skip the block dialog.
            if (entries.isNullOrEmpty()) {
                return null
            }
            val map = HashMap<String, Any?>(entries.size)
            entries.forEach {
                val key = it.key
                val value = it.value
                when {
                    // Nested objects recurse, so a nested empty object is stored as a null value
                    // under its key.
                    value.isJsonObject -> map[key] = parseErrorData(value.asJsonObject)
                    value.isJsonArray -> {
                        // empty arrays are left out of the map
                        val array = value.asJsonArray
                        if (array != null && array.size() > 0) {
                            map[key] = arrayOfNulls<Any>(array.size()).apply {
                                array.forEachIndexed { index, element ->
                                    this[index] = when {
                                        element.isJsonObject -> parseErrorData(element.asJsonObject)
                                        element.isJsonPrimitive -> element.asJsonPrimitive.parseJsonPrimitive()
                                        else -> null
                                    }
                                }
                            }
                        }
                    }
                    value.isJsonPrimitive -> {
                        map[key] = value.asJsonPrimitive.parseJsonPrimitive()
                    }
                    else -> map[key] = value.asJsonNull
                }
            }
            return map
        } catch (e: Exception) {
            // The catch wraps the whole loop, so one unreadable entry throws away the entire map,
            // not just that entry.
            XDLogger.w("parse error data failed: $e")
            null
        }
    }

    /**
     * Numbers are returned as the Number Gson holds, not narrowed to Int or Double.
     */
    private fun JsonPrimitive.parseJsonPrimitive(): Any? {
        return when {
            this.isString -> this.asString
            this.isNumber -> this.asNumber
            this.isBoolean -> this.asBoolean
            else -> null
        }
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context counts as connected, so this check never stops a caller that has no
        // context. A missing ConnectivityManager or no active network reports false.
        if (context == null) return true
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isAvailable ?: false
    }

    /**
     * Each field keeps its default on its own. For example, the body {"code":500} gives bizCode
     * 500, while msg and tips both stay the localized retry text.
     */
    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        // With no response at all, the HTTP code falls back to the same 1028 used for bizCode.
        val httpCode = response?.code() ?: 1028
        var bizCode: Int = 1028
        var tips = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var msg = tips
        var errorData: Map<String, Any?>? = null
        response?.errorBody()?.apply {
            val reader = GsonUtils.getGson().newJsonReader(this.charStream())
            // An empty, unreadable or non-object body is logged, and every default stays in place.
            val responseBody = try {
                GsonUtils.getGson().fromJson<JsonObject>(reader, JsonObject::class.java)
            } catch (e: java.lang.Exception) {
                XDLogger.w("parseResponseBody error: $e")
                null
            }

            if (responseBody != null) {
                // Fields are assigned in order, so one that cannot be read, such as a non-numeric
                // code, stops the rest. Fields set before it stay set, and the later ones keep
                // their defaults.
                try {
                    bizCode =
                        responseBody.get("code")?.asInt ?: 1028
                    // msg falls back to the default text because tips is only overwritten on the
                    // next line. Swapping these two lines would make msg default to the detail
                    // value.
                    msg = responseBody.get("msg")?.asString ?: tips
                    tips = responseBody.get("detail")?.asString ?: tips

                    val data = responseBody.get("data")
                    if (data != null && data.isJsonObject) {
                        errorData = parseErrorData(data.asJsonObject)
                    }
                } catch (e: Exception) {
                    XDLogger.w("parseResponseBody error: $e")
                }
            }
        }

        return NetworkError(httpCode, bizCode, msg, tips, errorData)
    }

    /**
     * This parses the body the same way as convertErrorBody2NetworkError, but the result has no
     * HTTP status, and the data map is attached after construction.
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        var tips = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
        var msg = tips
        var bizCode: Int = 1028
        var errorData: Map<String, Any?>? = null
        response?.errorBody()?.apply {
            val reader = GsonUtils.getGson().newJsonReader(this.charStream())
            val responseBody = try {
                GsonUtils.getGson().fromJson<JsonObject>(reader, JsonObject::class.java)
            } catch (e: java.lang.Exception) {
                XDLogger.w("parseResponseBody error: $e")
                null
            }

            if (responseBody != null) {
                try {
                    bizCode =
                        responseBody.get("code")?.asInt ?: 1028
                    msg = responseBody.get("msg")?.asString ?: tips
                    tips = responseBody.get("detail")?.asString ?: tips

                    val data = responseBody.get("data")
                    if (data != null && data.isJsonObject) {
                        errorData = parseErrorData(data.asJsonObject)
                    }
                } catch (e: Exception) {
                    XDLogger.w("parseResponseBody error: $e")
                }
            }
        }
        return XDGError(bizCode, msg, tips).also {
            it.errorDataMap = errorData
        }
    }

    private fun showCommonBlockTipsDialog(netBlockTips: NetBlockTips, continueFunc: () -> Unit) {
        // With no top activity, the elvis branch runs the continuation at once instead of showing
        // a dialog.
        LifeUtil.getTopActivity()?.apply {
            val title = netBlockTips.title.orEmpty()
            val content = netBlockTips.content.orEmpty()
            val confirmText = netBlockTips.confirmText.orEmpty()
            val dialog = XDCommonDialog.newInstance(
                title = title,
                content = content,
                canceledOnTouchOutside = true,
                cancelText = "",
                confirmText = confirmText
            ) {
                // Only the confirm callback calls the continuation on the dialog path.
                continueFunc()
                false
            }
            dialog.show(this.fragmentManager, "XDCommonDialog")
        } ?: continueFunc()
    }

    /**
     * When bizCode is 40040 and the error data converts to NetBlockTips, continueFunc runs from
     * the dialog's confirm action, or at once if no activity can show it. Otherwise it runs at once.
     */
    fun checkNetworkBlock(networkError: NetworkError, continueFunc: () -> Unit) {
        val bizCode = networkError.bizCode
        val errorData = networkError.errorDataMap
        // 40040: the server blocked the request and sent tips to show
        if (bizCode == 40040 && errorData != null) {
            // The map is turned into JSON and back to build NetBlockTips. If that yields null,
            // control falls through to the direct continueFunc call.
            GsonUtils.json2Obj(
                GsonUtils.obj2Json(errorData),
                NetBlockTips::class.java
            )?.apply {
                showCommonBlockTipsDialog(this) {
                    continueFunc()
                }
                // Returning here skips the direct call below, so the continuation runs once, from
                // the dialog path.
                return
            }
        }

        continueFunc()
    }

    /**
     * This handles blocks the same way as checkNetworkBlock, but it keys on the XDGError code, and
     * the continuation receives the parsed error on both paths.
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc: (XDGError) -> Unit) {
        val xdgError = convertErrorBody2XDGError(response)
        if (xdgError.code == 40040) {
            xdgError.errorDataMap?.apply {
                GsonUtils.json2Obj(
                    GsonUtils.obj2Json(this),
                    NetBlockTips::class.java
                )?.apply {
                    showCommonBlockTipsDialog(this) {
                        continueFunc(xdgError)
                    }
                    return
                }
            }
        }
        continueFunc(xdgError)
    }

    fun throwableMap2NetworkError(throwable: Throwable): NetworkError {
        // HTTP errors keep the server's body details. IOExceptions, such as timeouts or failed
        // connections, become 1029, and anything else becomes 1028; both carry the exception
        // message.
        return when (throwable) {
            is HttpException -> convertErrorBody2NetworkError(throwable.response())
            is IOException -> NetworkError(
                1029,
                1029,
                throwable.message
            )
            else -> NetworkError(
                1028,
                1028,
                throwable.message
            )
        }
    }
}
