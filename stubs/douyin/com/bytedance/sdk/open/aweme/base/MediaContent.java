// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): holds the share's media.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
