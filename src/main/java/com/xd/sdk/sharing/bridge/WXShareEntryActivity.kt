/*
 * Receives WeChat open SDK callbacks and turns a send-message response into a local broadcast on
 * the "broadcast_wechat_share" channel. onCreate builds the IWXAPI from the configured WeChat app
 * id and passes it the launching intent. onNewIntent does the same for later intents, so onResp
 * runs for each response delivered to this activity. A receiver for WeChat's refresh action
 * registers the app id again while the activity lives, and onDestroy unregisters it. After
 * handling a response of any kind the activity finishes.
 */
package com.xd.sdk.sharing.bridge

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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

class WXShareEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id is null when no WeChat config is set; it is passed unchanged to both
        // createWXAPI and registerApp.
        val wxAppId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        // A failure to create the API or handle the intent is only logged; every later use of
        // wxApi is a null-safe call.
        try {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }
        // Registers the app id again each time WeChat broadcasts its refresh action, for as long
        // as this receiver stays registered.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(wxAppId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        // RECEIVER_EXPORTED lets broadcasts sent by other apps, such as WeChat, reach this
        // receiver.
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
            ContextCompat.RECEIVER_EXPORTED
        )
        wxBroadcastReceiver = receiver
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        wxBroadcastReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the newest intent so that getIntent returns it, then lets the SDK dispatch it to
        // onReq or onResp.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    /**
     * Requests coming from WeChat are ignored; only responses are handled.
     */
    override fun onReq(req: BaseReq?) {
    }

    /**
     * Maps the result to a broadcast code: ERR_OK sends 0, ERR_USER_CANCEL sends -1, and any other
     * code sends -2 with errorCode and errorMsg in the extras map. For example, errCode -3 is
     * broadcast as -2 with errorCode -3.
     */
    override fun onResp(resp: BaseResp?) {
        XDLogger.i("wechat api onResp type: ${resp?.type}, errCode: ${resp?.errCode}")
        // 2: send message to WeChat
        if (resp != null && resp.type == 2) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // 成功
                    SimpleLocalBroadcastManager
                        .getBroadCastManager("broadcast_wechat_share")
                        .sendBroadcast(0)
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // 取消
                    SimpleLocalBroadcastManager
                        .getBroadCastManager("broadcast_wechat_share")
                        .sendBroadcast(-1)
                }

                else -> {
                    // 失败
                    SimpleLocalBroadcastManager
                        .getBroadCastManager("broadcast_wechat_share")
                        .sendBroadcast(
                            -2,
                            mapOf(
                                "errorCode" to resp.errCode,
                                "errorMsg" to resp.errStr
                            )
                        )
                }
            }
        }
        // Also runs for null and non-send responses, which get no broadcast at all.
        finish()
    }
}
