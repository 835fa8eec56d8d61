/*
 * Shows a web page in a dialog and lets that page pick image or video files from the device.
 * initView installs a chrome-client delegate that stores the page's file callback in one of two
 * fields and starts a system content chooser. onActivityResult later delivers the chosen URIs, or
 * null on cancel, to whichever callback is pending and clears it. A second chooser request before
 * the result arrives overwrites the stored callback.
 */
package com.xd.intl.common.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xd.sdk.common.widget.TDSWebView;
import com.xd.sdk.common.widget.WebViewDialogFragment;

public class ReportDialogFragment extends WebViewDialogFragment {

    /**
     * Single-URI callback from the openFileChooser path; answered only when uploadMessageAboveL is
     * null.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_REQUEST_CODE = 1;

    /**
     * Title and URL are stored only when non-empty, so an empty argument leaves its key absent
     * from the bundle.
     */
    public static ReportDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString("argument_title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString("argument_url", url);
        }
        return fragment;
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Ignores other request codes and calls made with no pending multi-file callback.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData, one URI per item; a non-null data string
                // then replaces that array with a single URI, so three picked files with no data
                // string yield three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered even with null on cancel and then cleared, so the next file
        // request starts from an empty field.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type combined with EXTRA_MIME_TYPES narrows the chooser to images and
        // videos while allowing both in one picker.
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        containerWebView.setWebChromeClientDelegate(new TDSWebView.TDSWebChromeClientDelegate() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) return;
        // Used only by the single-URI path: null on cancel or when no intent came back.
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        // The multi-URI callback takes priority and reads ClipData, while the older callback
        // receives only intent.getData().
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
}
