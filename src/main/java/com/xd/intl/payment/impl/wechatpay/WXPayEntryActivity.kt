/*
 * Receives WeChat Pay responses in a pass-through Activity and forwards them as local broadcasts
 * under WX_BROAD_CAST_NAME, which WechatPayTaskImpl listens on. On creation and on each new Intent
 * it lets the IWXAPI's handleIntent dispatch to onReq or onResp. onResp maps the pay error code to
 * a broadcast code and closes the Activity without animation. While alive, it re-registers the app
 * with WeChat whenever WeChat sends its refresh broadcast.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

/**
 * 微信支付结果透传页的 Activity。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val WX_BROAD_CAST_NAME = "broad_cast_wechat"

        /**
         * Broadcast codes read by WechatPayTaskImpl as 1, -1 and -2.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1
        const val RESULT_ACTION_CANCEL = -2
    }

    private var wxApi: IWXAPI? = null

    /**
     * 收到微信刷新广播时重新触发 registerApp() 调用
     */
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = XDConfigManager.getInstance().xdConfig
        val appId = config?.weChatConfig?.appId
        try {
            wxApi = WXAPIFactory.createWXAPI(this, appId, true)
            // Dispatches the incoming Intent to this handler's onReq or onResp.
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }
        wxBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(appId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        // From API 33 the export flag is passed explicitly; RECEIVER_EXPORTED lets the broadcast
        // sent by the WeChat app reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wxBroadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(wxBroadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the Activity.
        wxBroadcastReceiver?.apply { unregisterReceiver(this) }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored Intent so getIntent() reflects the latest WeChat callback before it
        // is handled.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        // do nothing
    }

    override fun onResp(baseResp: BaseResp?) {
        XDLogger.i("wechat pay onResp type: ${baseResp?.type}, errCode: ${baseResp?.errCode}")
        // Responses of other types broadcast nothing but still close the Activity below.
        if (baseResp != null && ConstantsAPI.COMMAND_PAY_BY_WX == baseResp.type) {
            when (baseResp.errCode) {
                0 -> SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                    .sendBroadcast(RESULT_ACTION_SUCCESS)
                BaseResp.ErrCode.ERR_USER_CANCEL ->
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(RESULT_ACTION_CANCEL)
                else -> SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                    .sendBroadcast(RESULT_ACTION_FAILED, mapOf("msg" to baseResp.errStr))
            }
        }
        // API 34 replaces overridePendingTransition with overrideActivityTransition; both disable
        // the close animation.
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }
}
