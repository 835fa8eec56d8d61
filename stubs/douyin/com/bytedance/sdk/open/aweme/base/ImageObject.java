// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): image media given by their paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public String kind() {
        return "image";
    }

    @Override
    public ArrayList<String> paths() {
        return mImagePaths;
    }
}
