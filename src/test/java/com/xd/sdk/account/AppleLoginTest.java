/*
 * Drives an Apple sign-in through the facade under Robolectric. The login call starts
 * AppleAuthActivity, and the test reads the authorize address that the activity's WebView loaded.
 * It then steers the WebView to the token address built from the redirect and waits for the
 * callback to receive a user. The callback puts its outcome, the error or the user, into one
 * AtomicReference, so a single wait covers both endings.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.account.v2.ui.AppleAuthActivity;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.Accounts;
import gamehost.GameHost;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppleLoginTest {

    @Test
    public void appleSignInFinishesOnTheRedirectThePageMakes() {
        GameActivity game = Accounts.startSdk();
        AtomicReference<Object> result = new AtomicReference<>();
        // The reference holds the error when there is one and the user otherwise, so a reported
        // error makes the later cast to XDGUser throw a ClassCastException.
        XDGAccount.loginByType(game, LoginEntryType.APPLE, (user, error) -> result.set(error != null ? error : user));
        // The page is started as an activity, so an intent in the shadow's queue shows that login
        // has reached it; peek does not consume the intent.
        GameHost.waitUntil("the sign-in page", () -> Shadows.shadowOf(game).peekNextStartedActivity() != null);

        AppleAuthActivity page = Accounts.started(game, AppleAuthActivity.class);
        WebView web = page.findViewById(AccountResources.id.wv_auth_container);
        Uri authorize = Uri.parse(Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("appleid.apple.com", authorize.getHost());
        assertEquals("com.example.demo.signin", authorize.getQueryParameter("client_id"));
        // Apple posts the sign-in to the redirect url, whose page goes on to the token url
        String redirect = authorize.getQueryParameter("redirect_uri");
        // Swapping the callback path for the token path and appending a code and token imitates
        // the redirect page's onward hop, e.g. .../apple/web/callback becomes
        // .../apple/web/token?code=apple-code-3&token=apple-id-token-3, and the activity must
        // finish on that navigation.
        Accounts.navigate(web, redirect.replace("apple/web/callback", "apple/web/token") + "?code=apple-code-3&token=apple-id-token-3");
        assertTrue(page.isFinishing());

        GameHost.waitUntil("the log-in", () -> result.get() != null);
        assertEquals("Apple", ((XDGUser) result.get()).getLoginTypeEntryName());
    }
}
