/*
 * Checks that a preloaded page lives in a web view attached to nothing, and that this view is
 * destroyed either when its 15-second timer runs out or when the page sends closePage. The
 * recording WebView shadow, installed through @Config, gives the test a way to reach the view by
 * its first url. The Unreal entry point covers the timer and the facade covers closePage.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDGCommon;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class PreloadWebPageTest {

    @Test
    public void aPreloadedPageIsDestroyedWhenItClosesOrAfter15Seconds() throws Exception {
        GameActivity game = WebPages.startSdk();

        // from the Unreal bridge: loaded hidden, destroyed after 15 s
        String url = WebPages.page("warm");
        XDGCommonUE.preloadWebPage(game, url);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView webView = ShadowRecordingWebView.firstLoading(url);
        // A preloaded view has no parent, so nothing shows on screen.
        assertNull(webView.getParent());
        // The user agent is marked with a trailing "; preload)".
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; preload)"));
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertFalse(Shadows.shadowOf(webView).wasDestroyCalled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At 14 seconds the view still lives and at 15 it is destroyed, which pins the timer to
        // the 15-second boundary.
        assertTrue(Shadows.shadowOf(webView).wasDestroyCalled());

        // from the facade: the page's closePage (action 0) destroys it at once
        Thread.sleep(600);
        String second = WebPages.page("warm2");
        XDGCommon.preloadWebPage(game, second);
        // No looper idling comes before this lookup, and the check on its loaded url below shows
        // the view already exists.
        webView = ShadowRecordingWebView.firstLoading(second);
        assertEquals(second, Shadows.shadowOf(webView).getLastLoadedUrl());
        WebPages.send(webView, "closePage", "{}", "c1");
        // closePage destroys the view at once, without waiting for the timer.
        assertTrue(Shadows.shadowOf(webView).wasDestroyCalled());
    }
}
