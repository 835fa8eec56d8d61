// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.model.base): a request to the Kuaishou apps.
package com.kwai.opensdk.sdk.model.base;

import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;

public abstract class BaseReq {
    public String transaction;
    public String sessionId;
    public PostShareMediaInfo mediaInfo;
    private String[] platformArray;

    public void setPlatformArray(String[] platforms) {
        platformArray = platforms;
    }

    public String[] getPlatformArray() {
        return platformArray;
    }

    /** What the Kuaishou app opens for it. */
    public abstract String getCommand();
}
