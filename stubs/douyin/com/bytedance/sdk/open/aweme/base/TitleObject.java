// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): the post's title.
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
