// Stand-in for Xiaohongshu's share SDK (com.xingin.xhssharesdk.model.sharedata): the note's video.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;

    public XhsVideoInfo(XhsVideoResourceBean video) {
        this.video = video;
    }
}
