/*
 * Declares Retrofit calls where each caller passes the full URL. Results arrive as an RxJava
 * Single holding the JSON reply.
 */
package com.xd.sdk.web.api

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Keeps Map<String, Any> free of Java wildcards in the generated signatures, so Retrofit accepts
 * the map parameters.
 */
@JvmSuppressWildcards
interface WebApi {
    @GET
    fun get(
        @Url path: String,
        @HeaderMap queryMap: Map<String, Any>,
        @QueryMap header: Map<String, Any>
    ): Single<JsonObject>

    @POST
    fun post(
        @Url url: String,
        @HeaderMap parameter: Map<String, Any>,
        @Body param: RequestBody?
    ): Single<JsonObject>
}
