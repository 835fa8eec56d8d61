/*
 * Logs in with TapTap from the engine bridge, with type 5 and request 41, without a real TapTap
 * app. The SDK's authorize request is taken from the activities started for a result and answered
 * with RESULT_OK and a token whose scope and state are copied from the request. The resulting user
 * is checked in the engine callback and again as the facade's current user.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.common.bean.XDGUser;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TapTapLoginTest {

    @Test
    public void theEngineLogsInWithTapTap() {
        GameActivity game = Accounts.startSdk();
        XDGAccountUE.loginByType(game, 5, 41);
        // peek leaves the intent queued, so getNextStartedActivityForResult below can still take
        // it.
        GameHost.waitUntil("the sign-in page", () -> Shadows.shadowOf(game).peekNextStartedActivity() != null);

        // TapTap's authorize page answers the request with a token for the state it was sent
        ShadowActivity.IntentForResult request = Shadows.shadowOf(game).getNextStartedActivityForResult();
        Uri authorize = request.intent.getData();
        assertEquals("demo-tap-client", authorize.getQueryParameter("client_id"));
        Intent answer = new Intent()
                .putExtra("kid", "tap-kid-7")
                .putExtra("access_token", "tap-access-7")
                .putExtra("mac_key", "tap-mac-7")
                .putExtra("scope", authorize.getQueryParameter("scope"))
                .putExtra("state", authorize.getQueryParameter("state"));
        // receiveResult hands the answer to the game activity as the result of that exact intent,
        // which is how the SDK receives the authorization.
        Shadows.shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, answer);

        GameHost.waitUntil("the log-in", () -> EngineCallbacks.find("onLoginSuccess", 41) != null
                || EngineCallbacks.find("onLoginFail", 41) != null);
        XDGUser user = (XDGUser) EngineCallbacks.find("onLoginSuccess", 41).values.get(0);
        assertEquals("TapTap", user.getLoginTypeEntryName());
        // The facade's current user must be the same user the engine was given.
        assertEquals(user.getId(), XDGAccount.getCurrentUser().getId());
    }
}
