/*
 * Runs HTTP calls that page script asks for through the bridge and returns the JSON result through
 * the callback. handler first checks that the SDK is initialized and then parses the request
 * description. buildWebNetworkRequest turns that description into a Retrofit call against the
 * HostManager base URL, using an OkHttp client that carries the SDK's interceptors. The call runs
 * on the io scheduler. A loading indicator may be shown when the call is subscribed, and it is
 * dismissed when the call ends. Each outcome becomes a WebBridgeResponse Success or Failed.
 */
package com.xd.sdk.web.function

import android.annotation.SuppressLint

import com.google.gson.JsonObject
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.net.convert2XDGError
import com.xd.sdk.common.net.interceptors.ChangeHostInterceptor
import com.xd.sdk.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.sdk.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.sdk.common.net.interceptors.HttpEventListener
import com.xd.sdk.common.net.interceptors.ServerTimeInterceptor
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.widget.LoadingManager
import com.xd.sdk.core.widget.showLoading
import com.xd.sdk.web.api.WebApi
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class HttpRequestWebFunction : IWebFunction {

    /**
     * A new client is built for every request, so no interceptor instance is shared between calls.
     * Request and response bodies are logged only when EnvHelper reports debuggable logging;
     * otherwise the logger is set to NONE.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor().setLevel(
                    if (EnvHelper.isLogDebuggable()) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                )
            )
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .build()
    }

    /**
     * Returns null for any requestType other than get or post, and handler reports that as
     * unsupported. For get, headers and params become maps. For post, params is sent as an
     * application/json body, and a null body is passed when params is absent. For example,
     * requestType "POST" with params {"a":1} posts the text {"a":1}.
     */
    private fun buildWebNetworkRequest(
        url: String,
        requestType: String,
        headers: JSONObject?,
        params: JSONObject?
    ): Single<JsonObject>? {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(HostManager.instance.xDBaseUrl)
            .client(buildOkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
            .build()
        val webApi = retrofit.create(WebApi::class.java)
        // Lowercasing with Locale.ROOT keeps the match independent of the device language. Under a
        // Turkish locale, "GET" would otherwise lowercase with a dotless i and fail to match
        // "get".
        return when (requestType.lowercase(Locale.ROOT)) {
            "get" -> {
                // The JSONObject is turned into text and parsed back into a map through Gson. A
                // missing object, or one that parses to null, gives an empty map.
                val headersMap: Map<String, Any> =
                    headers?.toString()?.json2Obj<Map<String, Any>>() ?: emptyMap()
                val paramsMap: Map<String, Any> =
                    params?.toString()?.json2Obj<Map<String, Any>>() ?: emptyMap()
                webApi.get(url, headersMap, paramsMap)
            }

            "post" -> {
                val headersMap =
                    headers?.toString()?.json2Obj<Map<String, Any>>() ?: emptyMap()
                webApi.post(url, headersMap, params?.let {
                    it.toString().toRequestBody("application/json".toMediaType())
                })
            }

            else -> null
        }
    }


    override fun getName(): String = "httpRequest"

    /**
     * The initialization check runs before any parsing, so an uninitialized SDK always answers
     * "sdk not initialized". Only an exception from the JSONObject constructor reaches onFailure.
     * Exceptions thrown inside the onSuccess block are not caught by this runCatching.
     */
    @SuppressLint("CheckResult")
    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGCommon.isInitialized()) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    error = null,
                    msg = "sdk not initialized"
                )
            )
            return
        }
        runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val requestType = jsonObject.optString("requestType")
            val url = jsonObject.optString("url")
            val headers = jsonObject.optJSONObject("headers")
            val params = jsonObject.optJSONObject("params")
            val extra = jsonObject.optJSONObject("extra")
            // This is null when extra is absent, and only an explicit true shows the indicator.
            val showLoading = extra?.optBoolean("showLoading")
            val single = buildWebNetworkRequest(
                url = url,
                requestType = requestType,
                headers = headers,
                params = params
            )
            if (single == null) {
                callbackFunction.callback(
                    WebBridgeResponse.Failed(
                        error = null,
                        msg = "requestType: $requestType not supported"
                    )
                )
            } else {
                // doOnSubscribe shows the indicator when subscription happens. doFinally runs
                // after success, failure or disposal and always calls dismissLoading, even when no
                // indicator was shown here. It can therefore also close an indicator opened
                // through the loading bridge function.
                single.doOnSubscribe {
                    if (showLoading == true) webView.providerActivity().showLoading()
                }.doFinally {
                    LoadingManager.dismissLoading()
                }.subscribe(object : NetworkObserver<JsonObject>() {
                    override fun onRequestFailure(networkError: NetworkError) {
                        callbackFunction.callback(
                            WebBridgeResponse.Failed(
                                error = networkError.convert2XDGError(),
                                msg = "http request failed"
                            )
                        )
                    }

                    override fun onRequestSuccess(data: JsonObject) {
                        callbackFunction.callback(WebBridgeResponse.Success(data))
                    }

                })
            }
        }.onFailure {
            // Reached only when data is not valid JSON. The parser's message is used, falling back
            // to a fixed text when that message is null.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    error = null,
                    msg = it.message ?: "http request failed"
                )
            )
        }
    }

}
