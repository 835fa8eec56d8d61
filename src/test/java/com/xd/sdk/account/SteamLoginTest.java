/*
 * Starts a Steam login from the engine bridge, with type 10 and request 51, and reads the login
 * address loaded by the SteamAuthActivity WebView. It then steers the WebView to the callback
 * address it was given, adding a grant type, the same state and a token. The activity must finish
 * on that navigation, and the engine is then told of a Steam user.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.account.v2.ui.SteamAuthActivity;
import com.xd.sdk.common.bean.XDGUser;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SteamLoginTest {

    @Test
    public void steamSignInFinishesOnTheCallbackUrlItWasGiven() {
        GameActivity game = Accounts.startSdk();
        XDGAccountUE.loginByType(game, 10, 51);
        GameHost.waitUntil("the sign-in page", () -> Shadows.shadowOf(game).peekNextStartedActivity() != null);

        SteamAuthActivity page = Accounts.started(game, SteamAuthActivity.class);
        WebView web = page.findViewById(AccountResources.id.wv_auth_container);
        Uri login = Uri.parse(Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("steam", login.getQueryParameter("auth_type"));
        // the login page sends the player back to the callback url with the state it was given
        String callback = login.getQueryParameter("callback_url");
        // The state is echoed from the login address so it matches the one sent; the token is
        // carried in the fragment after "#", not in the query.
        Accounts.navigate(web, callback + "?grantType=steam_ticket&state=" + login.getQueryParameter("state")
                + "#token=steam-token-5");
        assertTrue(page.isFinishing());

        // Waiting on a failure too ends the wait early; a failure then surfaces as a
        // NullPointerException on the success lookup below.
        GameHost.waitUntil("the log-in", () -> EngineCallbacks.find("onLoginSuccess", 51) != null
                || EngineCallbacks.find("onLoginFail", 51) != null);
        XDGUser user = (XDGUser) EngineCallbacks.find("onLoginSuccess", 51).values.get(0);
        assertEquals("Steam", user.getLoginTypeEntryName());
    }
}
