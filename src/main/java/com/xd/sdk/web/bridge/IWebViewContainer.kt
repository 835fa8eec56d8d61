/*
 * Hosting container that accepts JSON data under a string key.
 */
package com.xd.sdk.web.bridge

import org.json.JSONObject

interface IWebViewContainer {

    fun providerJsBridgeData(key: String, data: JSONObject)

}
