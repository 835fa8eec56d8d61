/*
 * Pairs a response id with an arbitrary, possibly null, response payload.
 */
package com.xd.intl.web.bean

import java.io.Serializable

data class JSResponse(
    val responseId: String,
    val responseData: Any?
) : Serializable
