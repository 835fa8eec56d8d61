// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.model.sharedata): the note's images.
package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

public class XhsImageInfo {
    public final List<XhsImageResourceBean> images;

    public XhsImageInfo(List<XhsImageResourceBean> images) {
        this.images = images;
    }
}
