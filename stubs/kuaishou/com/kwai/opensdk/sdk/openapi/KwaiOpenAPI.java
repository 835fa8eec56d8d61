// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.openapi): sendReq checks the request and
// starts the first installed Kuaishou app of the request's platforms with it in extras "kwai_*";
// the app answers with a broadcast of the action in extra "kwai_result_action", carrying
// kwai_error_code and kwai_error_msg, which reaches the event listener.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.ArrayList;
import java.util.UUID;

public class KwaiOpenAPI {
    private final Context context;
    private final String sessionId = UUID.randomUUID().toString();
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();
    private String appId;
    private IKwaiAPIEventListener listener;
    private BroadcastReceiver receiver;

    public KwaiOpenAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    public void updateKwaiAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenAPISessionId() {
        return sessionId;
    }

    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        this.listener = listener;
    }

    public void removeKwaiAPIEventListerer() {
        listener = null;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public boolean sendReq(BaseReq req, Activity activity) {
        if (TextUtils.isEmpty(appId) || req == null || req.mediaInfo == null
                || req.mediaInfo.mMultiMediaAssets == null || req.mediaInfo.mMultiMediaAssets.isEmpty()
                || req.getPlatformArray() == null) {
            return false;
        }
        ArrayList<String> installed = KwaiPlatformUtil.validateAppInstalled(activity, req.getPlatformArray());
        if (installed.isEmpty()) {
            answer(-1005, "Kuaishou is not installed");
            return true;
        }
        String action = context.getPackageName() + ".kwai.opensdk.RESULT." + req.transaction;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    answer(intent.getIntExtra("kwai_error_code", 0), intent.getStringExtra("kwai_error_msg"));
                }
            };
            ContextCompat.registerReceiver(context, receiver, new IntentFilter(action), ContextCompat.RECEIVER_EXPORTED);
        }
        Intent intent = new Intent("com.kwai.opensdk.action." + req.getCommand())
                .setPackage(KwaiPlatformUtil.getPlatformPackageName(installed.get(0)))
                .putExtra("kwai_app_id", appId)
                .putExtra("kwai_session_id", req.sessionId)
                .putExtra("kwai_transaction", req.transaction)
                .putStringArrayListExtra("kwai_media", req.mediaInfo.mMultiMediaAssets)
                .putExtra("kwai_tag", req.mediaInfo.mTag)
                .putExtra("kwai_result_action", action);
        if (config.newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (config.clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        return true;
    }

    private void answer(int code, String message) {
        IKwaiAPIEventListener current = listener;
        if (current != null) {
            current.onRespResult(new BaseResp(code, message));
        }
    }
}
