/*
 * Collects share content through chained setters and starts a share: share finds or adds a
 * headless ShareFragment by tag and gives it this object plus a factory-made task chosen by
 * shareType.
 */
package com.xd.share.model;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.xd.share.callback.XDGShareCallback;

public class ShareTask {
    private final Activity mActivity;
    private final ShareHolder.Builder mBuilder;

    public ShareTask(Activity activity) {
        this.mActivity = activity;
        this.mBuilder = new ShareHolder.Builder();
    }

    /**
     * Each setter also sets the content type, and the last one called wins: addBitmap then
     * setLinkUrlString leaves type 1 with the bitmap still held.
     */
    public ShareTask addBitmap(Bitmap bitmap) {
        mBuilder.addBitmap(bitmap).shareContentType(2);
        return this;
    }

    public ShareHolder holder() {
        return mBuilder.builder();
    }

    public ShareTask setImageUri(Uri imageUri) {
        mBuilder.setImageUri(imageUri).shareContentType(4);
        return this;
    }

    public ShareTask setLinkUrlString(String url) {
        mBuilder.setLinkUrl(url).shareContentType(1);
        return this;
    }

    public ShareTask setLinkUrlStringWithMessage(String url, String msg) {
        mBuilder.setLinkUrl(url).setMessage(msg).shareContentType(3);
        return this;
    }

    public void share(int shareType, XDGShareCallback callback) {
        FragmentManager mFragmentManager = mActivity.getFragmentManager();
        // Reuses any fragment already added under the tag.
        ShareFragment fragment = (ShareFragment) mFragmentManager.findFragmentByTag(ShareFragment.TAG);
        if (fragment == null) {
            fragment = ShareFragment.newInstance();
            // From API 24 the fragment is added at once; below that the commit is only scheduled,
            // so it may not be attached yet when startShare runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mActivity.getFragmentManager().beginTransaction().add(fragment, ShareFragment.TAG).commitNowAllowingStateLoss();
            } else {
                mActivity.getFragmentManager().beginTransaction().add(fragment, ShareFragment.TAG).commitAllowingStateLoss();
            }
        }
        fragment.startShare(this, ShareTaskFactory.createShareTask(shareType, fragment, callback));
    }
}
