// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.model.sharedata): one image by its path or URL.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }
}
