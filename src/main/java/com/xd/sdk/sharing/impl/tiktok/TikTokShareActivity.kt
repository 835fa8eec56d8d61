/*
 * Receives the TikTok share result intent and turns it into a local broadcast on the channel
 * "com.xd.sharing.mix.share.broadcast". Code 0 means success, -1 means cancelled, and -2 means
 * failed and comes with an error map. After broadcasting, the activity finishes itself. The same
 * intent handling runs from onCreate, onNewIntent and onResume.
 */
package com.xd.sdk.sharing.impl.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager
import com.tiktok.open.sdk.share.ShareApi
import com.tiktok.open.sdk.share.ShareResponse

internal class TikTokShareActivity : Activity() {

    /**
     * Lazy so that ShareApi is constructed with this activity on first use rather than during
     * field setup.
     */
    private val shareApi: ShareApi by lazy {
        ShareApi(this)
    }

    private fun handleShareResponse(intent: Intent?) {
        // When no response can be parsed from the intent, nothing is broadcast and the activity
        // stays open.
        val response: ShareResponse? = shareApi.getShareResponseFromIntent(intent)
        response?.let { resp: ShareResponse ->
            XDLogger.i("TikTokShareActivity handleShareResponse: $resp")
            val isSuccess: Boolean = resp.isSuccess
            if (isSuccess) {
                //通知分享成功
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(0, null)
            } else {
                val errorCode = resp.errorCode
                // Error codes 20013 and -2 are reported as a cancellation. Any other code,
                // including null, takes the failure branch.
                if (errorCode != null && errorCode == 20013 || (errorCode != null && errorCode == -2)) {
                    //通知分享取消
                    SimpleLocalBroadcastManager.getBroadCastManager(
                        "com.xd.sharing.mix.share.broadcast"
                    )
                        .sendBroadcast(-1, null)
                } else {
                    //分享失败
                    SimpleLocalBroadcastManager.getBroadCastManager(
                        "com.xd.sharing.mix.share.broadcast"
                    )
                        .sendBroadcast(
                            -2, mapOf(
                                Pair("errorCode", resp.errorCode),
                                Pair("errorMsg", resp.errorMessage),
                                Pair("extras", resp.extras?.toString())
                            )
                        )
                }
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareResponse(intent)
    }

    /**
     * This does not call setIntent, so the later onResume still reads the intent the activity was
     * started with.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleShareResponse(intent)
    }

    override fun onResume() {
        super.onResume()
        handleShareResponse(intent)
    }
}
