/*
 * Maps a share target code to its platform task, and gives each task the ShareFragment that runs
 * it and the callback it reports to.
 */
package com.xd.share.model;

import com.xd.share.callback.XDGShareCallback;
import com.xd.share.impl.FacebookShareTaskImpl;
import com.xd.share.impl.LineShareTaskImpl;
import com.xd.share.impl.TwitterShareTaskImpl;

/**
 * The share task of a target: 0 Facebook, 1 Line, 2 Twitter (the codes XDShareCore.isTargetInstalled reads).
 */
public class ShareTaskFactory {

    public static IShareTask createShareTask(int target, ShareFragment fragment, XDGShareCallback callback) {
        switch (target) {
            case 0:
                return new FacebookShareTaskImpl(fragment, callback);
            case 1:
                return new LineShareTaskImpl(fragment, callback);
            case 2:
                return new TwitterShareTaskImpl(fragment, callback);
            default:
                // Any other code fails at once, before a fragment does any sharing.
                throw new IllegalArgumentException("unsupported share target: " + target);
        }
    }
}
