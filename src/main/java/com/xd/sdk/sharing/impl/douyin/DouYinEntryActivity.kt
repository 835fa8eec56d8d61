/*
 * Receives the callback intent that the Douyin app returns after a share, turns the share outcome
 * into a small integer code and broadcasts it on a local channel, then closes itself with no
 * animation. onCreate hands the launching intent to the Douyin API, which calls back onReq, onResp
 * or onErrorIntent. Only a share response in onResp or an error intent sends a result.
 * DouYinShareImpl listens on the same channel, so the codes 0, -1 and -2 sent here must match the
 * ones it handles.
 */
package com.xd.sdk.sharing.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

internal class DouYinEntryActivity : Activity(), IApiEventHandler {

    companion object {
        /**
         * Channel key shared with DouYinShareImpl, which registers its receiver under this name in
         * checkValid before a share starts.
         */
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parses the returned intent and dispatches to this activity's handler methods; the
        // activity stays open until sendResult finishes it.
        DouYinOpenApiFactory.create(this).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        XDLogger.i("DouYinEntryActivity onReq: ${req?.toString()}")

    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${resp?.extras?.toString()}")

        // 4: share response type
        if (resp?.type == 4) {
            (resp as? Share.Response)?.also {
                // Douyin codes are mapped to broadcast codes: -2 becomes -1 (cancel), 0 stays 0
                // (success), and any other code becomes -2 with its error details in the map.
                when (it.errorCode) {
                    // -2: cancelled by the user
                    -2 -> {
                        sendResult(-1)
                    }
                    0 -> {
                        sendResult(0)
                    }
                    else -> {
                        XDLogger.i("DouyYinEntryActivity onResp: share failed, errorCode: ${it.errorCode}, subErrorCode: ${it.subErrorCode}")
                        sendResult(
                            -2, mapOf(
                                "errorCode" to it.errorCode,
                                "errorMsg" to it.errorMsg,
                                "extras" to it.extras?.toString()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends failure code -2 with only errorMsg in the map, so the receiver's message shows the
     * code as null.
     */
    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: ${intent?.toString()}")
        sendResult(
            -2,
            mapOf(
                "errorMsg" to intent?.toString()
            )
        )
    }

    /**
     * Broadcasts before finishing, so the listener runs first; the zero resources turn off the
     * close animation on both the newer API and the deprecated one.
     */
    private fun sendResult(code: Int, args: Map<String, Any?>? = null) {
        SimpleLocalBroadcastManager.getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME).sendBroadcast(code, args)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }
}
