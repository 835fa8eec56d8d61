// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base): the media of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public interface IMediaObject {
    String kind();

    ArrayList<String> paths();
}
