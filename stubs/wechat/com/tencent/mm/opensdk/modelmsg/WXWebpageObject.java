// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg): a web page given by its URL.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String kind() {
        return "webpage";
    }

    @Override
    public String payload() {
        return webpageUrl;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webpageUrl);
    }
}
