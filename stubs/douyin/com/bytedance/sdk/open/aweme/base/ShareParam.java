// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): extra share settings (the title).
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
