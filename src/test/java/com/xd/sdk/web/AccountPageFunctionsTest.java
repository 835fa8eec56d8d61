/*
 * A bridged page opened with XDGCommon.openWebPage calls account functions by name with JSON data.
 * WebPages.call returns an answer at once, while send and answer pair an asynchronous call with
 * its reply by callback id. Before login, getAccessToken fails with "token is empty". After the
 * page's guest auth, the token's kid matches the current user's. For bind, the test answers
 * TapTap's authorize request for result, then waits for the page's bind answer.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.XDGCommon;

import gamehost.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** A page of the game's uses the account's functions: its token, log-in and binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageFunctionsTest {

    @Test
    public void aPageLogsInReadsTheTokenAndBinds() throws Exception {
        GameActivity game = WebPages.startSdk();
        XDGCommon.openWebPage(game, WebPages.page("account"), null);
        // Runs queued main-thread work so the page is showing before WebPages.shown looks for it.
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);

        assertEquals("METHOD_INVOKE_FAILED: token is empty", WebPages.outcome(WebPages.call(page, "getAccessToken", "{}")));

        // auth: the page logs the player in as a guest and gets the user
        JSONObject user = await(page, "auth", "{\"loginEntryType\":\"Guest\"}", "auth");
        assertEquals(XDGAccount.getCurrentUser().getId(), user.getJSONObject("data").getString("userId"));
        JSONObject token = WebPages.call(page, "getAccessToken", "{}").getJSONObject("data");
        assertEquals(XDGAccount.getCurrentUser().getAccessToken().getKid(), token.getString("kid"));

        // bind: TapTap's authorization, then the bind the page hears of
        Thread.sleep(550);
        WebPages.send(page, "bind", "{\"loginEntryType\":\"TapTap\"}", "bind");
        // A one-element array lets the lambda store the request it found, because captured locals
        // must be effectively final.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        GameHost.waitUntil("TapTap's authorize page",
                () -> (request[0] = Shadows.shadowOf(game).getNextStartedActivityForResult()) != null);
        Uri authorize = request[0].intent.getData();
        // scope and state are copied from the authorize URI's query, so the reply matches the
        // request it answers.
        Shadows.shadowOf(game).receiveResult(request[0].intent, Activity.RESULT_OK, new Intent()
                .putExtra("kid", "tap-kid-9").putExtra("access_token", "tap-access-9").putExtra("mac_key", "tap-mac-9")
                .putExtra("scope", authorize.getQueryParameter("scope"))
                .putExtra("state", authorize.getQueryParameter("state")));
        GameHost.waitUntil("the bind's answer", () -> WebPages.answer(page, "bind") != null);
        assertEquals("{\"success\":true}", WebPages.answer(page, "bind").getJSONObject("data").toString());
    }

    /**
     * Sends the call and waits until an answer exists under callbackId, then returns that answer.
     * The callback id is what pairs the reply with the call.
     */
    private static JSONObject await(XDBridgeWebView page, String name, String data, String callbackId) {
        WebPages.send(page, name, data, callbackId);
        GameHost.waitUntil("the answer to " + name, () -> WebPages.answer(page, callbackId) != null);
        return WebPages.answer(page, callbackId);
    }
}
