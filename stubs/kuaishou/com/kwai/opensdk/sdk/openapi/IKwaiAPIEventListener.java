// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.openapi): receives the app's answer.
package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

public interface IKwaiAPIEventListener {
    void onRespResult(BaseResp resp);
}
