/*
 * Activity that builds a full-screen FrameLayout as its content container. When it is launched
 * with a non-empty "url" extra, it wraps the URL in a Bundle and hands it to openWebView with
 * back-stack clearing requested; otherwise it finishes immediately.
 */
package com.xd.intl.common.firebase.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.xd.sdk.common.utils.Res;

/**
 * 专门处理 Firebase 通知跳转到 Web 页面的 Activity
 */
public class NotificationActivity extends FragmentActivity {
    private final String TAG = "NotificationActivity";

    private void initView() {
        View frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The container id is looked up by the resource name "tds_fl_content" through Res, so
        // content can be placed into this view by that id.
        frameLayout.setId(Res.getViewId(this, "tds_fl_content"));
        frameLayout.setLayoutParams(params);
        setContentView(frameLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();


        Intent intent = getIntent();

        if (intent != null) {
            String url = intent.getStringExtra("url");

            // A missing, null or empty URL falls through to finish(), so the activity never stays
            // open with only the blank container.
            if (!TextUtils.isEmpty(url)) {
                Bundle args = new Bundle();
                args.putString("url", url);
                // The return skips the finish() call below, keeping the activity alive while its
                // web content is shown.
                openWebView(this, args, true);
                return;
            }
        }

        finish();
    }

    public void openWebView(final FragmentActivity activity, final Bundle args, final boolean isClearBackStack) {

    }
}
