/*
 * Checks the dialog path of openWebPage from both entry points: XDGCommonUE reports through
 * onOpenWebPageCompleted under a request id, and XDGCommon through an action and data callback.
 * The page loads in a DialogFragment tagged XDWebBridgeFragment. gameMessage gives action 1, while
 * closing by the button or by closePage ends the page. An address that is not a URL reports action
 * 0 with empty data and shows nothing.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.R;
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
public class OpenWebPageTest {

    @Test
    public void thePageShowsAndItsActionsReachTheGame() throws Exception {
        GameActivity game = WebPages.startSdk();

        // from the Unreal bridge: the page's message is action 1; the close button ends the page
        String url = WebPages.page("event");
        XDGCommonUE.openWebPage(game, url, 5);
        ShadowLooper.idleMainLooper();
        // The page is shown as a dialog fragment found by its tag.
        DialogFragment page = GameHost.dialog(game, "XDWebBridgeFragment");
        XDBridgeWebView webView = WebPages.shown(game);
        assertEquals(url, Shadows.shadowOf(webView).getLastLoadedUrl());
        WebPages.send(webView, "gameMessage", "{\"reward\":\"gold\"}", "c1");
        assertEquals(List.of(1, "{\"reward\":\"gold\"}"), EngineCallbacks.find("onOpenWebPageCompleted", 5).values);
        // Tapping the close button removes the page and destroys its web view.
        GameHost.tapId(page, R.id.iv_close);
        assertNull(WebPages.shown(game));
        assertTrue(Shadows.shadowOf(webView).wasDestroyCalled());

        // from the facade: gameMessage is action 1, closePage action 0 with its data
        Thread.sleep(600);
        List<String> actions = new ArrayList<>();
        XDGCommon.openWebPage(game, url, (action, data) -> actions.add(action + " " + data));
        ShadowLooper.idleMainLooper();
        webView = WebPages.shown(game);
        WebPages.send(webView, "gameMessage", "{\"level\":3}", "c2");
        // The facade hands the data over as a map whose numbers are parsed as doubles, so
        // {"level":3} prints as {level=3.0}.
        assertEquals(List.of("1 {level=3.0}"), actions);
        WebPages.send(webView, "closePage", "{\"reason\":\"done\"}", "c3");
        // closePage gives action 0 together with its own data.
        assertEquals(List.of("1 {level=3.0}", "0 {reason=done}"), actions);
        assertNull(WebPages.shown(game));

        // an address that is no URL opens nothing and ends at once
        Thread.sleep(600);
        XDGCommonUE.openWebPage(game, "not a url", 7);
        ShadowLooper.idleMainLooper();
        // For request id 7 the engine receives action 0 and an empty string.
        assertEquals(List.of(0, ""), EngineCallbacks.find("onOpenWebPageCompleted", 7).values);
        assertNull(WebPages.shown(game));
    }
}
