/*
 * Checks the headless path for page URLs that carry xdNoUI=true: no dialog is shown, and the page
 * loads in a hidden web view inside the activity's content view, held by a fragment tagged
 * XDHeadlessWebBridgeFragment_ plus a number that is _1 for the first such page and _2 for the
 * second. The page's gameMessage reaches the engine callback as action 1, while closePage or a
 * load error removes the fragment. The Unreal entry point and the facade are each exercised once.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDGCommon;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HeadlessWebPageTest {

    @Test
    public void aPageWithXdNoUiRunsHiddenAndAnswersTheGame() throws Exception {
        GameActivity game = WebPages.startSdk();

        // from the Unreal bridge: no dialog, a hidden web view in the content view
        String url = WebPages.page("silent") + "?xdNoUI=true";
        // 5 is the request id that onOpenWebPageCompleted reports back, which is how find locates
        // the result below.
        XDGCommonUE.openWebPage(game, url, 5);
        ShadowLooper.idleMainLooper();
        assertNull(GameHost.dialog(game, "XDWebBridgeFragment"));
        Fragment headless = game.getFragmentManager().findFragmentByTag("XDHeadlessWebBridgeFragment_1");
        XDBridgeWebView webView = (XDBridgeWebView) headless.getView();
        // The web view hangs directly in the activity's content view and stays GONE, so the page
        // runs unseen.
        assertEquals(android.R.id.content, ((View) webView.getParent()).getId());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(url, Shadows.shadowOf(webView).getLastLoadedUrl());
        WebPages.send(webView, "gameMessage", "{\"coins\":\"10\"}", "c1");
        // The engine callback receives the action, 1, followed by the page's data as text.
        assertEquals(List.of(1, "{\"coins\":\"10\"}"), EngineCallbacks.find("onOpenWebPageCompleted", 5).values);
        WebPages.send(webView, "closePage", "{}", "c2");
        assertFalse(headless.isAdded());
        // Closing both detaches the fragment and destroys its web view.
        assertTrue(Shadows.shadowOf(webView).wasDestroyCalled());

        // from the facade: a page that fails to load ends with action 0 and removes itself
        Thread.sleep(600);
        List<String> actions = new ArrayList<>();
        XDGCommon.openWebPage(game, url, (action, data) -> actions.add(action + " " + data));
        ShadowLooper.idleMainLooper();
        headless = game.getFragmentManager().findFragmentByTag("XDHeadlessWebBridgeFragment_2");
        webView = (XDBridgeWebView) headless.getView();
        // A load error is raised by hand through the page's own web view client.
        Shadows.shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", url);
        ShadowLooper.idleMainLooper();
        // The failed load reports action 0 with null data to the facade's callback.
        assertEquals(List.of("0 null"), actions);
        assertFalse(headless.isAdded());
    }
}
