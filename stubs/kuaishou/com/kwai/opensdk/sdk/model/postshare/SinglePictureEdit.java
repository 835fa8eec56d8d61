// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.model.postshare): opens the Kuaishou
// editor on one picture.
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public final class SinglePictureEdit {
    private SinglePictureEdit() {
    }

    public static class Req extends BaseReq {
        @Override
        public String getCommand() {
            return "single_picture_edit";
        }
    }
}
