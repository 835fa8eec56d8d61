// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.model.postshare): opens the Kuaishou
// editor on one video.
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public final class SingleVideoEdit {
    private SingleVideoEdit() {
    }

    public static class Req extends BaseReq {
        @Override
        public String getCommand() {
            return "single_video_edit";
        }
    }
}
