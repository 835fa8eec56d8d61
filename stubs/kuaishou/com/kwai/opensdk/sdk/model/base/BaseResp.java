// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.model.base): the Kuaishou app's answer
// (1 done, -1 cancelled, -1005 no Kuaishou app).
package com.kwai.opensdk.sdk.model.base;

public class BaseResp {
    public int errorCode;
    public String errorMsg;

    public BaseResp(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
