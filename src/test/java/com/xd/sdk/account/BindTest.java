/*
 * Exercises account binding for a logged-in guest: TapTap from the engine bridge, then Apple from
 * the Kotlin facade. TapTap authorization is simulated by answering the activity-for-result
 * request the SDK starts with an Intent that carries a token and echoes the request's scope and
 * state. Apple's authorization is simulated by steering its WebView to the token address. The
 * engine reports binds through onBindComplete with a success flag and an error, keyed by request
 * id 51 or 52; the facade callback stores the error or the flag in one reference.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.account.v2.ui.AppleAuthActivity;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void aGuestBindsTapTapAndApple() throws Exception {
        GameActivity game = Accounts.startSdk();
        GameHost.logIn(game);

        // from the engine: TapTap's authorization, then the bind
        XDGAccountUE.bindByType(game, 5, 51);
        authorizeTapTap(game, "tap-kid-1");
        GameHost.waitUntil("the bind", () -> EngineCallbacks.find("onBindComplete", 51) != null);
        // values lists the callback's arguments in order: index 0 is the success flag and index 1
        // the error, which is null on success.
        assertEquals(true, EngineCallbacks.find("onBindComplete", 51).values.get(0));
        assertNull(EngineCallbacks.find("onBindComplete", 51).values.get(1));

        // a second TapTap account on the same player is refused with the backend's reason
        Accounts.pause();
        XDGAccountUE.bindByType(game, 5, 52);
        // A different kid, tap-kid-2, makes the backend see a second TapTap account for a player
        // who already has one.
        authorizeTapTap(game, "tap-kid-2");
        GameHost.waitUntil("the refusal", () -> EngineCallbacks.find("onBindComplete", 52) != null);
        assertEquals(false, EngineCallbacks.find("onBindComplete", 52).values.get(0));
        assertEquals("This account is already bound", ((XDGError) EngineCallbacks.find("onBindComplete", 52).values.get(1)).getMessage());

        // from the facade: Apple's page, then the bind
        while (Shadows.shadowOf(game).getNextStartedActivity() != null) {
            // TapTap's authorize requests
        }
        Accounts.pause();
        AtomicReference<Object> result = new AtomicReference<>();
        XDGAccount.bindByType(game, LoginEntryType.APPLE, (success, error) -> result.set(error != null ? error : success));
        // The wait ends on either a started activity or an early result; the null check that
        // follows proves the bind did not fail before the page opened.
        GameHost.waitUntil("Apple's page", () -> result.get() != null || Shadows.shadowOf(game).peekNextStartedActivity() != null);
        assertNull(result.get());
        AppleAuthActivity page = Accounts.started(game, AppleAuthActivity.class);
        WebView web = page.findViewById(AccountResources.id.wv_auth_container);
        String redirect = Uri.parse(Shadows.shadowOf(web).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // Same redirect imitation as the Apple login: the callback path becomes the token path,
        // carrying a code and token.
        Accounts.navigate(web, redirect.replace("apple/web/callback", "apple/web/token") + "?code=apple-code-1&token=apple-id-1");
        GameHost.waitUntil("the Apple bind", () -> result.get() != null);
        assertEquals(true, result.get());
    }

    /**
     * Answers the TapTap authorize request the SDK started for a result. It replies with RESULT_OK
     * and a token set derived from kid, e.g. tap-kid-1 gives access_token access-tap-kid-1 and
     * mac_key mac-tap-kid-1. Scope and state are copied from the request address so the answer
     * matches what was asked.
     */
    private static void authorizeTapTap(GameActivity game, String kid) {
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        // getNextStartedActivityForResult removes the request from the queue, so once it is found
        // updateAndGet keeps it instead of polling again and losing it.
        GameHost.waitUntil("TapTap's authorize page", () -> started.updateAndGet(
                r -> r != null ? r : Shadows.shadowOf(game).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult request = started.get();
        Uri authorize = request.intent.getData();
        Intent answer = new Intent()
                .putExtra("kid", kid)
                .putExtra("access_token", "access-" + kid)
                .putExtra("mac_key", "mac-" + kid)
                .putExtra("scope", authorize.getQueryParameter("scope"))
                .putExtra("state", authorize.getQueryParameter("state"));
        // receiveResult delivers the answer to the game activity as the result of that exact
        // intent.
        Shadows.shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }
}
