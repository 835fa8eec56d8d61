// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the super group the post goes to.
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
