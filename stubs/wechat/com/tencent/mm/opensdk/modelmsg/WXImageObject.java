// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg): an image given by its path.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public String kind() {
        return "image";
    }

    @Override
    public String payload() {
        return imagePath;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(imagePath);
    }
}
