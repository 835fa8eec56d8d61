/*
 * Receives the callback intent that the DouYin open SDK delivers after a share and turns it into
 * an integer action. It relays that action over the local broadcast channel named by
 * DOU_YIN_SHARE_BROADCAST_NAME, then closes without animation. onCreate hands the intent to the
 * SDK, which calls back onResp, onReq or onErrorIntent. Actions 0, -1 and -2 are the ones
 * DouYinShareImpl's receiver maps to success, cancel and failure.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger

class DouYinEntryActivity : Activity(), IApiEventHandler {

    companion object {
        /**
         * Shared channel key: DouYinShareImpl registers its receiver under the same name, so both
         * sides must keep it equal.
         */
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK parses the intent and dispatches to the IApiEventHandler methods below, on this
        // activity.
        val openApi = DouYinOpenApiFactory.create(this)
        openApi.handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: ${intent}")
        // An intent the SDK cannot handle is relayed as failure (-2), with the intent's text as
        // the message.
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    override fun onReq(req: BaseReq?) {
        XDLogger.i("DouYinEntryActivity onReq: ${req}")
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${resp?.extras}")

        // 抖音上游定义的 Type参数
        if (resp?.type != 4) {
            // A response of any other type returns here without broadcasting or finishing.
            return
        }

        (resp as? Share.Response)?.run {
            when (errorCode) {
                0 -> {
                    sendResult(0)
                }
                -2 -> {
                    // SDK error code -2 is relayed as action -1, which the receiver treats as a
                    // user cancel.
                    sendResult(-1)
                }
                else -> {
                    sendResult(
                        -2,
                        mapOf(
                            "errorCode" to errorCode,
                            "errorMsg" to errorMsg,
                            "extras" to extras?.toString()
                        )
                    )
                }
            }
        }
    }

    /**
     * extras stays null for success and cancel; for failure it carries errorCode, errorMsg and
     * extras as text, and the receiver builds its message from them.
     */
    private fun sendResult(action: Int, extras: Map<String, Any?>? = null) {
        SimpleLocalBroadcastManager.getBroadCastManager(
            DOU_YIN_SHARE_BROADCAST_NAME
        ).sendBroadcast(action, extras)
        // finish 时不想有页面过渡动画
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            overridePendingTransition(0, 0)
        }
        finish()
    }
}
