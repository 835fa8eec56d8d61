/*
 * Lets page scripts send GET or POST requests through the SDK's network stack and returns the JSON
 * body to the page through the bridge callback. The handler checks that the SDK is initialized,
 * parses the payload, and asks buildWebNetworkRequest for a Single. That method builds a new
 * Retrofit instance over a new client from buildOkHttpClient on each call, so requests share no
 * client or service. Subscribing starts the call on the io scheduler. If the page asks for it, a
 * loading overlay is shown on subscribe, and the overlay is dismissed whenever the Single ends.
 */
package com.xd.intl.web.function

import android.annotation.SuppressLint

import com.google.gson.JsonObject
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.intl.common.net.interceptors.HttpEventListener
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor
import com.xd.intl.common.net.interceptors.ServerTimeInterceptor
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.api.WebApi
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpRequestWebFunction : IWebFunction {

    override val name: String = "httpRequest"

    @SuppressLint("CheckResult")
    override fun handler(
        webView: IBridgeWebView,
        data: String,
        callbackFunction: CallbackFunction
    ) {
        XDLogger.i("Web bridge callFunction name $name \n with data: $data ")
        // Answers Failed with no error object and leaves the handler before any parsing when the
        // SDK is not ready.
        if (!XDGSDK.isInitialized()) return callbackFunction.callback(
            WebBridgeResponse.Failed(null, "sdk not initialized")
        )

        // Only the JSONObject construction is guarded here, so an exception thrown inside the
        // onSuccess block is not routed to onFailure and goes back to the caller.
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess { jsonObject ->
            val requestType = jsonObject.optString("requestType")
            // optString gives an empty string for a missing key, and optJSONObject gives null when
            // a key is missing or is not an object.
            val url = jsonObject.optString("url")
            val headers = jsonObject.optJSONObject("headers")
            val params = jsonObject.optJSONObject("params")
            val extra = jsonObject.optJSONObject("extra")
            // Null when extra is absent, and false when the key is absent, so the overlay appears
            // only for an explicit true.
            val showLoading = extra?.optBoolean("showLoading")

            // Any requestType other than get or post, in any letter case, yields null and is
            // reported to the page as unsupported.
            val singleResult = buildWebNetworkRequest(url, requestType, headers, params)
                ?: return callbackFunction.callback(
                    WebBridgeResponse.Failed(null, "requestType: $requestType not supported")
                )

            singleResult.doOnSubscribe {
                if (showLoading == true) TDSToastManager.instance().showLoading(webView.providerActivity())
            }.doFinally {
                // Dismisses even when no overlay was shown, after success, error or disposal
                // alike.
                TDSToastManager.instance().dismiss()
            }.subscribe(object : NetworkObserver<JsonObject>() {
                override fun onRequestSuccess(data: JsonObject) {
                    callbackFunction.callback(WebBridgeResponse.Success(data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    // Attaches the converted network error so the page receives an error object
                    // along with a fixed message.
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(
                            networkError.convert2XDGError(),
                            "http request failed"
                        )
                    )
                }
            })
        }.onFailure {
            // Reached only when data is not valid JSON; the parser's message is passed through,
            // with a fixed fallback.
            callbackFunction.callback(
                WebBridgeResponse.Failed(null, it.message ?: "http request failed")
            )
        }
    }

    /**
     * A new client is built per request; interceptors run in the order added, so the logging one
     * sees each request before the host, timeout, query and server-time interceptors handle it.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        // Bodies are logged only when debug logging is enabled.
        val level =
            if (EnvHelper.isLogDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().setLevel(level))
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .build()
    }

    /**
     * 构造web的网络请求
     */
    private fun buildWebNetworkRequest(
        url: String,
        requestType: String,
        headers: JSONObject?,
        params: JSONObject?
    ): Single<JsonObject>? {
        // The io scheduler makes the returned Single subscribe on a background thread, so the
        // handler does not block while the request runs.
        val mRetrofit = Retrofit.Builder()
            .baseUrl(HostManager.getInstance().XDBaseUrl)
            .client(buildOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        val webService = mRetrofit.create(WebApi::class.java)
        // Lowercasing lets values such as "GET" or "Post" match.
        return when (requestType.lowercase()) {
            "get" -> {
                // Headers and params are turned into maps through their JSON text, and a null
                // object gives an empty map.
                val headerMap = headers?.toString()?.json2Obj<Map<String, Any>>() ?: mapOf()
                val paramMap = params?.toString()?.json2Obj<Map<String, Any>>() ?: mapOf()
                webService.get(url, headerMap, paramMap)
            }
            "post" -> {
                val headerMap = headers?.toString()?.json2Obj<Map<String, Any>>() ?: mapOf()
                // With no params the POST body is null; otherwise the body is sent with the
                // application/json content type.
                val requestBody = params?.let {
                    GsonUtils.obj2Json(it).toRequestBody("application/json".toMediaTypeOrNull())
                }
                webService.post(url, headerMap, requestBody)
            }
            else -> null
        }
    }
}

/**
 * Parses a JSON string into [T]; null or empty input gives null.
 */
inline fun <reified T> String?.json2Obj(): T? {
    if (isNullOrEmpty()) return null
    // T::class.java erases type arguments, so Map<String, Any> is parsed with the raw Map class.
    return GsonUtils.json2Obj(this, T::class.java)
}
