// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg): plain text.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public String kind() {
        return "text";
    }

    @Override
    public String payload() {
        return text;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
