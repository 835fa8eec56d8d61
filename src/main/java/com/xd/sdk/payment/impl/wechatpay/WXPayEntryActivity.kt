/*
 * Receives WeChat's callback intent after a payment, passes it to the WeChat open SDK, and
 * rebroadcasts the outcome on the "broad_cast_wechat" local channel that WechatPayTaskImpl listens
 * on. onCreate builds an IWXAPI with the configured app id and calls handleIntent, which
 * dispatches to onResp or onReq. onNewIntent does the same for intents delivered to an instance
 * that already exists. onResp maps pay responses to success, cancel or failure actions and then
 * closes the activity without animation. While the activity lives, a system receiver for WeChat's
 * refresh action re-registers the app id; onDestroy removes it.
 */
package com.xd.sdk.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager

/**
 * @description : 微信支付结果中转Activity
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Stays null if creation throws, in which case onNewIntent and the refresh receiver do
     * nothing.
     */
    private var wxApi: IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // May be null when the config has no WeChat section; it is passed on as is.
        val appId = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        try {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(this, appId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            val message = "wxApi handleIntent exception: ${e.message}"
            XDLogger.e(message)
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    // Uses the appId captured in onCreate.
                    wxApi?.registerApp(appId)
                } catch (e: Exception) {
                    val message = "onReceive WeChat refresh wxapp action and registerApp error: ${e.message}"
                    XDLogger.e(message)
                }
            }
        }
        // Exported because the refresh action is sent by the WeChat app from another process.
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
            ContextCompat.RECEIVER_EXPORTED
        )
        // Kept so onDestroy can unregister this exact receiver.
        wxBroadcastReceiver = receiver
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i("wechat pay onResp type: ${resp?.type}, errCode: ${resp?.errCode}")
        if (resp != null) {
            // 5: pay response type
            if (5 == resp.type) {
                when (resp.errCode) {
                    // errCode 0 sends SUCCESS and -2 sends CANCEL; any other code sends FAILED
                    // with errStr, possibly null, under "msg".
                    0 -> {
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_SUCCESS)
                    }
                    -2 -> {
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                            .sendBroadcast(RESULT_ACTION_CANCEL)
                    }
                    else -> {
                        SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME).sendBroadcast(
                            RESULT_ACTION_FAILED, mapOf(
                                "msg" to resp.errStr
                            )
                        )

                    }
                }
            }
        }
        // On API 34 and later the close transition is cleared with overrideActivityTransition;
        // older versions use the deprecated overridePendingTransition with the same zero
        // animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        // Runs for every response, including a null one, so the activity never stays open.
        finish()
    }

    /**
     * Requests from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {

    }

    override fun onDestroy() {
        wxBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    companion object {
        /**
         * WechatPayTaskImpl compares broadcast actions against these values on WX_BROAD_CAST_NAME.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1
        const val RESULT_ACTION_CANCEL = -2

        const val WX_BROAD_CAST_NAME = "broad_cast_wechat"
    }

}
