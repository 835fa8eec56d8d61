/*
 * Checks the account deletion page. GameHost's backend serves a page, and the client's logoutUrl
 * points at it. Opened from XDGAccount, the page loads that address with the player's kid and
 * client_id as query parameters, and closing it before success keeps the player logged in. Opened
 * from the engine, a visited-history update to logoutUrl plus "/success" marks success, and
 * closing the page then logs the player out.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.net.Uri;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.bean.XDGUser;

import gamehost.Accounts;
import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    private static final String TAG = "AccountCancellationDialogFragment";

    @Test
    public void theDeletionPageLogsOutOnceItReportsSuccess() throws Exception {
        GameBackend.Client client = GameHost.backend().client(GameHost.CLIENT_ID);
        GameHost.backend().putPage("account-deletion", "<html><body>Delete your account</body></html>");
        client.logoutUrl = GameHost.backend().baseUrl() + "/pages/account-deletion";
        GameActivity game = Accounts.startSdk();
        XDGUser user = GameHost.logIn(game);

        // from the facade: the game's deletion page, with the player's token; closed before success
        XDGAccount.openAccountDeletion(game);
        WebView web = page(game);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Clearing the query leaves the bare address, which must equal the configured logoutUrl
        // exactly.
        assertEquals(client.logoutUrl, url.buildUpon().clearQuery().build().toString());
        assertEquals(user.getAccessToken().getKid(), url.getQueryParameter("kid"));
        assertEquals(GameHost.CLIENT_ID, url.getQueryParameter("client_id"));
        GameHost.tapId(GameHost.dialog(game, TAG), AppResources.id.iv_close);
        GameHost.waitUntil("the page to close", () -> GameHost.dialog(game, TAG) == null);
        assertNotNull(XDGAccount.getCurrentUser());

        // from the engine: the page reaches its success address, and closing it logs the player out
        Accounts.pause();
        XDGAccountUE.accountCancellation(game);
        web = page(game);
        // Calling the WebViewClient directly reports navigation to the success address without
        // loading any page.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, client.logoutUrl + "/success", false);
        GameHost.tapId(GameHost.dialog(game, TAG), AppResources.id.iv_close);
        // The log-out happens on close, after success has been seen, and asynchronously, hence the
        // wait.
        GameHost.waitUntil("the log-out", () -> XDGAccount.getCurrentUser() == null);
    }

    /**
     * Waits for the dialog, drains the main looper so the WebView has been given its URL, and
     * returns the WebView inside the dialog.
     */
    private static WebView page(GameActivity game) {
        GameHost.waitUntil("the deletion page", () -> GameHost.dialog(game, TAG) != null);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = GameHost.dialog(game, TAG);
        return dialog.getDialog().findViewById(AppResources.id.containerWebView);
    }
}
