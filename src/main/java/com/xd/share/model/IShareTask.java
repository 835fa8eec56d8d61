package com.xd.share.model;

import android.content.Intent;

/**
 * One platform's share, run from the headless ShareFragment.
 */
public interface IShareTask {
    void share(ShareTask task);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
