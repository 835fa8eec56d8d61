package com.xd.sdk.push;

import com.xd.sdk.push.callback.XDGPushCallback;
import com.xd.sdk.push.cn.callback.IAliPushCallback;

public final class AliPushCallbackAdapter implements IAliPushCallback {

    public final XDGPushCallback callback;

    /**
     * Stores the wrapped callback unchanged; it is not null-checked here.
     */
    public AliPushCallbackAdapter(XDGPushCallback callback) {
        this.callback = callback;
    }

}
