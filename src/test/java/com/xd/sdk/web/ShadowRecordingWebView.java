package com.xd.sdk.web;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow that also keeps every web view made with the first url it loaded,
 * so a test can reach one the SDK holds nowhere else (the hidden web view of a preload).
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

    private static final List<ShadowRecordingWebView> CREATED = new CopyOnWriteArrayList<>();

    private String firstUrl;

    public ShadowRecordingWebView() {
        CREATED.add(this);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (firstUrl == null) {
            firstUrl = url;
        }
        super.loadUrl(url);
    }

    /** The last web view made whose first page is this url, or null. */
    static XDBridgeWebView firstLoading(String url) {
        for (int i = CREATED.size() - 1; i >= 0; i--) {
            ShadowRecordingWebView shadow = CREATED.get(i);
            if (url.equals(shadow.firstUrl)) {
                return (XDBridgeWebView) shadow.realView;
            }
        }
        return null;
    }
}
