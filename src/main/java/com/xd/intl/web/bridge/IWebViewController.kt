/*
 * Receives a bridge function name together with its JSON data.
 */
package com.xd.intl.web.bridge

import org.json.JSONObject

interface IWebViewController {

    fun providerJsBridgeData(functionName: String, data: JSONObject)
}
