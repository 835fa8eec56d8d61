// Stand-in for Kuaishou's open SDK (com.kwai.opensdk.sdk.model.postshare): the media and tags posted.
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
}
