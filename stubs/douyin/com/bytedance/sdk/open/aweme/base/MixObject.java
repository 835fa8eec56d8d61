// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): mix media given by their paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;

    @Override
    public String kind() {
        return "mix";
    }

    @Override
    public ArrayList<String> paths() {
        return mMediaPaths;
    }
}
