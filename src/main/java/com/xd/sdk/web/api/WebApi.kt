package com.xd.sdk.web.api

import F2.a_2
import F2.f_2
import F2.j_2
import F2.o_2
import F2.u_2
import F2.y_2
import T1.C_2
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * Both calls emit a nullable JsonObject, so subscribers must handle a missing body.
 */
interface WebApi {
    @f_2
    fun get(
        @y_2 path: String,
        @j_2 queryMap: MutableMap<String, String>,
        @u_2 header: Map<String, String>
    ): Single<JsonObject?>

    @o_2
    fun post(
        @y_2 url: String,
        @j_2 parameter: MutableMap<String, String>,
        @a_2 param: C_2?
    ): Single<JsonObject?>
}
