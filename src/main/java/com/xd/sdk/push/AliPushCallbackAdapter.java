/*
 * Adapts the push SDK's opened-notification listener to an XDGPushCallback by passing title,
 * summary and extra map straight through to the wrapped callback.
 */
package com.xd.sdk.push;

import com.xd.sdk.push.callback.XDGPushCallback;
import com.xd.sdk.push.cn.callback.IAliPushCallback;

import java.util.Map;

public final class AliPushCallbackAdapter implements IAliPushCallback {

    public final XDGPushCallback callback;

    public AliPushCallbackAdapter(XDGPushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOpened(String title, String summary, Map<String, String> extraMap) {
        callback.onOpened(title, summary, extraMap);
    }

}
