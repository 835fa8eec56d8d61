// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): one post (text, image, video, super group).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
    public SuperGroupObject superGroupObject;
}
