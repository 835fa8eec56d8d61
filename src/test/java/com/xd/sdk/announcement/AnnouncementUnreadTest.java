/*
 * Asks whether announcements are unread through a hidden page. Each request loads a headless
 * bridge fragment whose tag carries a running number (_1, _2 and so on), and the page's closePage
 * message settles the answer. Before init the engine gets error 60002, and a null activity gives
 * 60020. After init, hasRedDot true or false reaches onUnreadSuccess, while a close with a reason
 * or a non-boolean hasRedDot is reported as error 60001.
 */
package com.xd.sdk.announcement;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAnnouncementUE;
import com.xd.sdk.announcement.domain.model.AnnouncementConfig;
import com.xd.sdk.common.base.XDGError;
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
public class AnnouncementUnreadTest {

    /**
     * Facade answers as text in arrival order, written by answer, so one assertion checks them
     * all.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void theHiddenPageTellsWhetherAnnouncementsAreUnread() throws Exception {
        GameActivity game = GameHost.startGame();

        // before the SDK is initialised, and with no activity, the game is told why
        XDGAnnouncementUE.requestUnread(game, "s1", "ch-a", "", 2);
        ShadowLooper.idleMainLooper();
        // Only the code of the XDGError given to onUnreadFail is checked, not its message.
        assertEquals(60002, ((XDGError) EngineCallbacks.find("onUnreadFail", 2).values.get(0)).getCode());
        XDGAnnouncement.requestUnread(null, null, this::answer);
        assertEquals(List.of("false 60020 activity is null"), answers);

        // from the Unreal bridge: the hidden page gets the game's settings and answers hasRedDot
        ModulesHost.initSdk(game);
        Thread.sleep(600);
        XDGAnnouncementUE.requestUnread(game, "s1", "ch-a", "{\"vip\":2}", 3);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView webView = ModulesHost.webView(game, "XDHeadlessWebBridgeFragment_1");
        Uri url = Uri.parse(Shadows.shadowOf(webView).getLastLoadedUrl());
        // The whole address is compared, which fixes the query order xdNoUI, serverCode, channel,
        // extra; extra arrives URL-encoded and written again, with 2 as 2.0.
        assertEquals(GameHost.backend().baseUrl() + "/r/xdsdk-ann-rd-" + GameHost.CLIENT_ID + ".html"
                + "?xdNoUI=1&serverCode=s1&channel=ch-a&extra=%7B%22vip%22%3A2.0%7D", url.toString());
        ModulesHost.send(webView, "closePage", "{\"hasRedDot\":true}");
        assertEquals(List.of(true), EngineCallbacks.find("onUnreadSuccess", 3).values);

        Thread.sleep(600);
        XDGAnnouncementUE.requestUnread(game, "s1", "ch-a", "", 4);
        ShadowLooper.idleMainLooper();
        // The fragment number keeps counting per request, so the second hidden page is _2.
        ModulesHost.send(ModulesHost.webView(game, "XDHeadlessWebBridgeFragment_2"), "closePage", "{\"hasRedDot\":false}");
        assertEquals(List.of(false), EngineCallbacks.find("onUnreadSuccess", 4).values);

        // from the facade: a page that cannot tell gives its reason; a hasRedDot that is no
        // boolean counts as no result
        Thread.sleep(600);
        AnnouncementConfig config = AnnouncementConfig.newBuilder().setServerCode("s1").build();
        XDGAnnouncement.requestUnread(game, config, this::answer);
        ShadowLooper.idleMainLooper();
        ModulesHost.send(ModulesHost.webView(game, "XDHeadlessWebBridgeFragment_3"), "closePage", "{\"reason\":\"offline\"}");
        Thread.sleep(600);
        XDGAnnouncement.requestUnread(game, config, this::answer);
        ShadowLooper.idleMainLooper();
        ModulesHost.send(ModulesHost.webView(game, "XDHeadlessWebBridgeFragment_4"), "closePage", "{\"hasRedDot\":\"true\"}");
        // The page's reason is appended to the interrupted message; the string "true" is not a
        // boolean, so it gets the no-valid-result error.
        assertEquals(List.of("false 60020 activity is null", "false 60001 公告红点请求被中断：offline",
                "false 60001 公告红点请求未返回有效结果"), answers);
    }

    /**
     * Records the flag and, when an error is given, its code and message, e.g. false with 60020
     * gives "false 60020 activity is null".
     */
    private void answer(Boolean unread, XDGError error) {
        answers.add(unread + (error == null ? "" : " " + error.getCode() + " " + error.getMessage()));
    }
}
