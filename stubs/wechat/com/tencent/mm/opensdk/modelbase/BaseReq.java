// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase): a request the game sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
