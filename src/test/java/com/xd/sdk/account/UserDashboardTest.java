/*
 * Initialises the SDK from the engine with the agreement UI off and checks that the dashboard
 * opens nothing before log-in. It then opens the dashboard from the engine with role details and
 * inspects the WebView: its address carries the role parameters and, once the page finishes, the
 * injected JavaScript sets an auth code and the client id. Finally it drives
 * UserDashboardViewModel directly to check that two quick load actions give one loading cycle
 * whose states all arrive on the main thread.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.XDGCommonUE;
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardAction;
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardActivity;
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardViewModel;
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardViewState;
import com.xd.sdk.common.AppResources;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDashboardTest {

    @Test
    public void theDashboardOpensWithTheAppliedCodeAndTheRole() throws Exception {
        GameActivity game = GameHost.startGame();
        XDGCommonUE.updateConfigFileName("XDConfigCN.json");
        // With the agreement UI off, init can complete without a dialog the test would have to
        // tap.
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 0, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);

        // from the facade, before log-in: nothing opens
        XDGAccount.openUserDashboard(game, null);
        // getNextStartedActivity returning null shows the facade started nothing for a logged-out
        // player.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        GameHost.logIn(game);

        // from the engine: the dashboard page with the role, and the code applied for handed to the page
        Accounts.pause();
        XDGAccountUE.openUserDashboard(game, "r1", "Hero", "s1", "vip");
        GameHost.waitUntil("the dashboard", () -> shadowOf(game).peekNextStartedActivity() != null);
        UserDashboardActivity dashboard = Accounts.started(game, UserDashboardActivity.class);
        WebView web = dashboard.findViewById(AppResources.id.web_container);
        GameHost.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // clearQuery strips the role parameters so the base address can be compared whole.
        assertEquals(GameHost.backend().baseUrl() + "/personal-info", page.buildUpon().clearQuery().build().toString());
        assertEquals("r1 Hero s1 vip", page.getQueryParameter("roleId") + " " + page.getQueryParameter("roleName")
                + " " + page.getQueryParameter("serverId") + " " + page.getQueryParameter("extra"));
        // The shadow WebView runs no page, so onPageFinished is called by hand; the script the
        // client injects then becomes the last loaded address, a javascript: url.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.toString());
        String env = shadowOf(web).getLastLoadedUrl();
        // (?s) lets .* cross newlines in the script, and the auth code must be exactly 32
        // lowercase hex characters.
        assertTrue(env, env.matches("(?s)javascript:.*env.authCode = '[0-9a-f]{32}'.*"));
        assertTrue(env, env.contains("env.clientId = '" + GameHost.CLIENT_ID + "'"));

        // a double tap on load starts one request, whose states all come on the main thread, the loading closing last
        UserDashboardViewModel model = new UserDashboardViewModel();
        List<String> states = new CopyOnWriteArrayList<>();
        // Loading states keep their toString so true and false stay apart; other states are named
        // by class. Any state delivered off the main looper gets " off main" appended, which makes
        // the exact list fail.
        model.getViewStateSubject().subscribe(state -> states.add((state instanceof UserDashboardViewState.Loading
                ? state.toString() : state.getClass().getSimpleName()) + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main")));
        model.onAction(UserDashboardAction.LoadData.INSTANCE);
        model.onAction(UserDashboardAction.LoadData.INSTANCE);
        // The wait ends once a Loading(isLoading=false) follows LoadTokenSessionWeb; the exact
        // list then rules out states from a second request.
        GameHost.waitUntil("the loading's end", () -> states.lastIndexOf("Loading(isLoading=false)") > states.indexOf("LoadTokenSessionWeb"));
        assertEquals(List.of("Loading(isLoading=true)", "LoadTokenSessionWeb", "Loading(isLoading=false)"), states);
    }
}
