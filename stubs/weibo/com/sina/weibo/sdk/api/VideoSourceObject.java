// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the post's video.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
