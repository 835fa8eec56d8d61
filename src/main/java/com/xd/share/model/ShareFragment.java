/*
 * Runs a share task inside a UI-less fragment so activity results and teardown reach it:
 * startShare stores the task and posts its share call, onActivityResult forwards results and
 * onDestroy releases it.
 */
package com.xd.share.model;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;

public class ShareFragment extends Fragment {
    public static final String TAG = "ShareFragment";
    /**
     * Holds only the latest task; another startShare replaces it, so the earlier one gets no
     * further results or release.
     */
    private IShareTask mShareTask;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTask != null) {
            mShareTask.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareTask != null) {
            mShareTask.release();
        }
    }

    public void startShare(ShareTask content, IShareTask shareTask) {
        this.mShareTask = shareTask;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                shareTask.share(content);
            }
        });
    }
}
