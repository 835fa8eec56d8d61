// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the post's text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
