/*
 * Drives the WebView dialog through its life. It loads the given page under the given title and
 * holds a loading dialog until the page reports full progress. A failed load swaps in a retry
 * view, and back walks the page's history before closing the dialog. A second dialog with an empty
 * title shows the page's own title instead, and its close button ends it without touching the
 * history.
 */
package com.xd.sdk.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.R;
import com.xd.sdk.common.widget.WebViewDialogFragment;

import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogFragmentTest {

    /**
     * The fragment is shown under its own TAG, so GameHost.dialog finds it by the same name.
     */
    private static final String TAG = WebViewDialogFragment.TAG;

    @Test
    public void aPageShowsInTheDialogUntilClosed() throws Exception {
        GameActivity game = Screens.startInitialisedGame();
        String privacy = GameHost.backend().baseUrl() + "/pages/privacy";

        // a confirm dialog opens the privacy policy under its title; the loading shows until the page is in
        DialogFragment dialog = show(game, "Privacy Policy", privacy);
        WebView web = dialog.getDialog().findViewById(R.id.containerWebView);
        TextView title = dialog.getDialog().findViewById(R.id.tv_title);
        assertEquals(privacy, shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", title.getText().toString());
        assertNotNull(GameHost.dialog(game, "LoadingDialog"));
        // Progress 100 is what closes the loading; until then the test sees the loading still
        // open.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        GameHost.waitUntil("the loading to close", () -> GameHost.dialog(game, "LoadingDialog") == null);
        // the given title stays whatever the page calls itself
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Privacy");
        assertEquals("Privacy Policy", title.getText().toString());

        // the page fails to load: the retry view shows, and a tap loads the page again
        View error = dialog.getDialog().findViewById(R.id.ll_error_view);
        Screens.pageFailsToLoad(web);
        assertEquals(View.VISIBLE, error.getVisibility());
        // On failure the WebView is pointed at about:blank, and the retry tap reloads the original
        // URL, not the blank one.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(privacy, shadowOf(web).getLastLoadedUrl());

        // back steps through the page's history first, then closes the dialog
        shadowOf(web).pushEntryToHistory(privacy);
        shadowOf(web).pushEntryToHistory(privacy + "#cookies");
        GameHost.tapId(dialog, R.id.iv_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNotNull(GameHost.dialog(game, TAG));
        GameHost.tapId(dialog, R.id.iv_back);
        GameHost.waitUntil("the dialog to close", () -> GameHost.dialog(game, TAG) == null);

        // an agreement link opens without a title: the page's own title shows; close ends it at once
        DialogFragment link = show(game, "", privacy);
        WebView linkWeb = link.getDialog().findViewById(R.id.containerWebView);
        shadowOf(linkWeb).getWebChromeClient().onReceivedTitle(linkWeb, "Privacy");
        assertEquals("Privacy", ((TextView) link.getDialog().findViewById(R.id.tv_title)).getText().toString());
        shadowOf(linkWeb).pushEntryToHistory(privacy);
        shadowOf(linkWeb).pushEntryToHistory(privacy + "#cookies");
        GameHost.tapId(link, R.id.iv_close);
        GameHost.waitUntil("the dialog to close", () -> GameHost.dialog(game, TAG) == null);
        assertEquals(0, shadowOf(linkWeb).getGoBackInvocations());
    }

    private static DialogFragment show(GameActivity game, String title, String url) {
        WebViewDialogFragment.newInstance(title, url).show(game.getFragmentManager(), TAG);
        GameHost.waitUntil("the dialog", () -> GameHost.dialog(game, TAG) != null);
        // Idling the main looper runs the work the dialog posts while it opens, such as showing
        // the loading, before the test looks.
        ShadowLooper.idleMainLooper();
        return GameHost.dialog(game, TAG);
    }
}
