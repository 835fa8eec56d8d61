/*
 * Declares the bridge contract published under the service name XDGSharingService. A caller can
 * ask whether a platform's app is installed, and it can start a share whose outcome comes back
 * later through a BridgeCallback rather than as a return value.
 */
package com.xd.sharing.mix.unitybridge

import android.app.Activity

import com.tds.common.bridge.BridgeCallback
import com.tds.common.bridge.IBridgeService
import com.tds.common.bridge.annotation.BridgeMethod
import com.tds.common.bridge.annotation.BridgeParam
import com.tds.common.bridge.annotation.BridgeService

@BridgeService("XDGSharingService")
interface XDGSharingService : IBridgeService {

    /**
     * The platform type is sent under the key isAppInstalled, which is the same string as the
     * method name. The Activity parameter has no BridgeParam key.
     */
    @BridgeMethod("isAppInstalled")
    fun isAppInstalled(
        activity: Activity,
        @BridgeParam("isAppInstalled") type: Int
    ): Boolean

    /**
     * Exposed to the bridge as shareWithType, although the Kotlin method is named share. The
     * platform type travels under the key shareWithType. Every content field is nullable, so a
     * caller sends only the keys its platform reads.
     */
    @BridgeMethod("shareWithType")
    fun share(
        activity: Activity,
        @BridgeParam("shareWithType") type: Int,
        @BridgeParam("scene") scene: Int,
        @BridgeParam("contentText") contentText: String?,
        @BridgeParam("videoUrl") videoUrl: String?,
        @BridgeParam("imageUrl") imageUrl: String?,
        @BridgeParam("imageData") imageData: String?,
        @BridgeParam("title") title: String?,
        @BridgeParam("linkUrl") linkUrl: String?,
        @BridgeParam("linkTitle") linkTitle: String?,
        @BridgeParam("linkSummary") linkSummary: String?,
        @BridgeParam("linkThumbUri") linkThumbUri: String?,
        @BridgeParam("linkThumbData") linkThumbData: String?,
        @BridgeParam("superGroupName") superGroupName: String?,
        @BridgeParam("superGroupSection") superGroupSection: String?,
        @BridgeParam("superGroupExtras") superGroupExtras: String?,
        @BridgeParam("tapAppId") tapAppId: String?,
        @BridgeParam("tapGroupLabelId") tapGroupLabelId: String?,
        @BridgeParam("tapHashtagIds") tapHashtagIds: String?,
        @BridgeParam("failUrl") failUrl: String?,
        callback: BridgeCallback?
    )
}
