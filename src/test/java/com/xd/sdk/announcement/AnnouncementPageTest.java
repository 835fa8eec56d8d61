/*
 * Opens the announcement web page in a bridge fragment and checks the address it loads and the
 * messages its page sends back. A request before init shows no fragment and fires no callback.
 * After ModulesHost.initSdk, the bridge's server code, channel and extra join fixed xdNav,
 * xdClose, language and xdBgColor parameters; a gameMessage reaches onPageAction, and closePage
 * removes the fragment. The facade is then checked with a null activity, which opens nothing, and
 * with no config, which sends only the fixed parameters.
 */
package com.xd.sdk.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAnnouncementUE;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.web.XDBridgeWebView;

import gamehost.EngineCallbacks;
import gamehost.GameHost;
import gamehost.ModulesHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementPageTest {

    @Test
    public void thePageOpensWithTheGamesSettingsAndItsActionsReachTheGame() throws Exception {
        GameActivity game = GameHost.startGame();

        // before the SDK is initialised nothing opens and nothing answers
        XDGAnnouncementUE.openPage(game, "s1", "ch-a", "{}", 3);
        ShadowLooper.idleMainLooper();
        assertNull(GameHost.dialog(game, "XDWebBridgeFragment"));
        assertNull(EngineCallbacks.find("onPageAction", 3));

        // from the Unreal bridge: server code, channel and extra go into the page's address
        ModulesHost.initSdk(game);
        Thread.sleep(600);
        XDGAnnouncementUE.openPage(game, "s1", "ch-a", "{\"vip\":2}", 4);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView webView = ModulesHost.webView(game, "XDWebBridgeFragment");
        Uri url = Uri.parse(Shadows.shadowOf(webView).getLastLoadedUrl());
        String lang = Res.INSTANCE.getLang();
        assertEquals(GameHost.backend().baseUrl() + "/r/xdsdk-ann-" + GameHost.CLIENT_ID + "-" + lang + ".html",
                url.buildUpon().clearQuery().build().toString());
        // The extra is parsed and written again, so {"vip":2} arrives as {"vip":2.0}; the expected
        // values follow the order of the getters.
        assertEquals(List.of("0", "0", lang, "0000", "s1", "ch-a", "{\"vip\":2.0}"),
                List.of(url.getQueryParameter("xdNav"), url.getQueryParameter("xdClose"),
                        url.getQueryParameter("language"), url.getQueryParameter("xdBgColor"),
                        url.getQueryParameter("serverCode"), url.getQueryParameter("channel"),
                        url.getQueryParameter("extra")));
        ModulesHost.send(webView, "gameMessage", "{\"reward\":\"gold\"}");
        // values holds the action code 1 and the message body as a map, printed as [1,
        // {reward=gold}].
        assertEquals("[1, {reward=gold}]", EngineCallbacks.find("onPageAction", 4).values.toString());
        ModulesHost.send(webView, "closePage", "{}");
        assertNull(GameHost.dialog(game, "XDWebBridgeFragment"));

        // from the facade: no activity opens nothing; no config sends only the fixed parameters
        Thread.sleep(600);
        List<String> actions = new ArrayList<>();
        // The null-activity call must neither open a page nor call its callback, so only the
        // second call's close reaches the list.
        XDGAnnouncement.openPage(null, null, (action, data) -> actions.add(action + " " + data));
        XDGAnnouncement.openPage(game, null, (action, data) -> actions.add(action + " " + data));
        ShadowLooper.idleMainLooper();
        webView = ModulesHost.webView(game, "XDWebBridgeFragment");
        url = Uri.parse(Shadows.shadowOf(webView).getLastLoadedUrl());
        // Comparing the parameter names in order also shows that serverCode, channel and extra are
        // absent when no config is given.
        assertEquals(List.of("xdNav", "xdClose", "language", "xdBgColor"), new ArrayList<>(url.getQueryParameterNames()));
        ModulesHost.send(webView, "closePage", "{\"reason\":\"done\"}");
        // closePage arrives as action 0 with its body as a map.
        assertEquals(List.of("0 {reason=done}"), actions);
        assertNull(GameHost.dialog(game, "XDWebBridgeFragment"));
    }
}
