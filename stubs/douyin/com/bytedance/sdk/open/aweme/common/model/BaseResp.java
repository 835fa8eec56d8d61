// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.common.model): Douyin's answer.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();
}
