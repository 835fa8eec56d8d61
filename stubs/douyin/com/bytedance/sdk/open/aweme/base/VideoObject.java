// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): video media given by their paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public String kind() {
        return "video";
    }

    @Override
    public ArrayList<String> paths() {
        return mVideoPaths;
    }
}
