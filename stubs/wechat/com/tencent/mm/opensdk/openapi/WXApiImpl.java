// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi): the handle's work. A request
// starts WeChat (package com.tencent.mm) with the message in extras "wx_*"; WeChat answers by
// starting <game package>.wxapi.WXEntryActivity with extras wx_command (the request type),
// wx_err_code and wx_err_str, which handleIntent turns into the answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

final class WXApiImpl implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private String appId;
    private boolean registered;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        registered = !TextUtils.isEmpty(this.appId);
        return registered;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The open-SDK level the installed WeChat declares in its meta-data, 0 without WeChat. */
    @Override
    public int getWXAppSupportAPI() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null || !req.checkArgs() || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent("com.tencent.mm.action.OPEN_SDK_REQUEST").setPackage(WECHAT_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("wx_app_id", appId)
                .putExtra("wx_caller_package", context.getPackageName())
                .putExtra("wx_command", req.getType())
                .putExtra("wx_transaction", req.transaction);
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            intent.putExtra("wx_scene", send.scene)
                    .putExtra("wx_title", send.message.title)
                    .putExtra("wx_description", send.message.description)
                    .putExtra("wx_thumb", send.message.thumbData)
                    .putExtra("wx_media_kind", send.message.mediaObject.kind())
                    .putExtra("wx_media", send.message.mediaObject.payload());
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra("wx_command")) {
            return false;
        }
        if (intent.getIntExtra("wx_command", 0) != SendMessageToWX.TYPE) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra("wx_err_code", 0);
        resp.errStr = intent.getStringExtra("wx_err_str");
        handler.onResp(resp);
        return true;
    }
}
