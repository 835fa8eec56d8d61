// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.share): the share request (type 3)
// and its answer (type 4).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Share {
    private Share() {
    }

    /**
     * Only four fields are kept here; the SDK's request also has a hashtag list and a state.
     */
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public String callerLocalEntry;
        public boolean newShare;
        public ShareParam shareParam;

        @Override
        public int getType() {
            return 3;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return 4;
        }
    }
}
