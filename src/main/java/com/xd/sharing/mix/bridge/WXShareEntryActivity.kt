/*
 * Receives WeChat's callback after a share and passes the outcome on to the rest of the app as a
 * local broadcast. onCreate builds an IWXAPI from the WeChat app id in XDConfig and hands it the
 * launching intent, so WeChat's SDK calls back into onResp. onNewIntent does the same when a
 * running instance is reused. onResp turns send-message responses into success, cancel or failure
 * actions on the broadcast_wechat_share channel, then closes the activity. A receiver is
 * registered in onCreate and removed in onDestroy; it registers the app id again whenever WeChat
 * sends its refresh broadcast.
 */
package com.xd.sharing.mix.bridge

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
import com.xd.intl.common.XDConfig
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.ShareConstants

/**
 * @Description: 微信分享返回原生
 */
class WXShareEntryActivity : Activity(), IWXAPIEventHandler {

    private var wxApi:IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config:XDConfig? = XDConfigManager.getInstance().getXdConfig()
        val appId = config?.weChatConfig?.appId

        // Errors from creating the API or from parsing the intent are logged instead of crashing
        // the activity.
        try {
            wxApi = WXAPIFactory.createWXAPI(this,appId,true)
            wxApi?.handleIntent(intent,this)
        }catch (e:Exception){
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }
        val wxAppId = appId
        wxBroadcastReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                try{
                    wxApi?.registerApp(wxAppId)
                }catch (e:Exception){
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }

        // From API 33, registering for a non-system broadcast needs an explicit export flag. The
        // receiver is exported because the refresh broadcast comes from WeChat, which is another
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                wxBroadcastReceiver,
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(
                wxBroadcastReceiver,
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            )
        }

    }

    override fun onDestroy() {
        // The receiver is unregistered only if onCreate created it.
        wxBroadcastReceiver?.run {  unregisterReceiver(this) }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes getIntent return the newest delivery as well.
        setIntent(intent)
        wxApi?.handleIntent(intent,this)
    }

    /**
     * Requests that start in WeChat are ignored; only responses are handled.
     */
    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(baseResp: BaseResp?) {
        XDLogger.i("wechat api onResp type: ${baseResp?.type}, errCode: ${baseResp?.errCode}")
        baseResp?.run {
            // Only responses to sending a message are broadcast; any other response type goes
            // straight on to finish.
            if(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == type){
                when(errCode){
                    BaseResp.ErrCode.ERR_OK->{
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(ShareConstants.Action.ACTION_SHARE_SUCCESS)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL->{
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(ShareConstants.Action.ACTION_SHARE_CANCEL)
                    }
                    else->{
                        // Any error code other than OK or user-cancel counts as a failure, and
                        // WeChat's code and message go along under errorCode and errorMsg.
                        SimpleLocalBroadcastManager.getBroadCastManager("broadcast_wechat_share").sendBroadcast(ShareConstants.Action.ACTION_SHARE_FAILED, mapOf(
                            "errorCode" to errCode,"errorMsg" to errStr))
                    }
                }
            }
        }
        // This runs for every response, even a null one, so the activity always closes after
        // onResp.
        finish()
    }
}
