/*
 * Declares the share operations exposed to the bridge under the service name XDGShareService. Each
 * method and argument is tagged with the name the bridge uses to route calls and look up values.
 * Every method takes the calling Activity, an integer share target and an optional callback that
 * receives a JSON result.
 */
package com.xd.share.unitybridge

import android.app.Activity

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeParam
import com.tds.common.bridge.annotation.BridgeService

@BridgeService("XDGShareService")
interface XDGShareService : IBridgeService {

    /**
     * The target argument's bridge key is the method's own name, not a key shared across methods.
     */
    @BridgeMethod("isTargetInstalled")
    fun isTargetInstalled(activity: Activity, @BridgeParam("isTargetInstalled") target: Int, callback: BridgeCallback?)

    @BridgeMethod("shareImageWithTarget")
    fun shareImageWithTarget(activity: Activity, @BridgeParam("shareImageWithTarget") target: Int, @BridgeParam("image") image: String?, callback: BridgeCallback?)

    @BridgeMethod("shareImageDataWithTarget")
    fun shareImageDataWithTarget(activity: Activity, @BridgeParam("shareImageDataWithTarget") target: Int, @BridgeParam("imageData") imageData: String?, callback: BridgeCallback?)

    /**
     * Both URL methods read the link from the 'urlText' key.
     */
    @BridgeMethod("shareUrlMessageWithTarget")
    fun shareUrlMessageWithTarget(activity: Activity, @BridgeParam("shareUrlMessageWithTarget") target: Int, @BridgeParam("urlText") url: String?, @BridgeParam("message") message: String?, callback: BridgeCallback?)

    @BridgeMethod("shareUrlWithTarget")
    fun shareUrlWithTarget(activity: Activity, @BridgeParam("shareUrlWithTarget") target: Int, @BridgeParam("urlText") url: String?, callback: BridgeCallback?)
}
