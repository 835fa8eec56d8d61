/*
 * Share type 1 is checked against the com.tencent.mm package: not installed at first, installed
 * once SharePlatforms adds it. A share message then goes out as an intent to that package, with
 * its scene and link in wx_ extras. The reply is played back through WXShareEntryActivity using
 * the request's wx_command and error code 0, and the page receives it as success. An unknown share
 * type is refused with a message naming the type.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.sharing.bridge.WXShareEntryActivity;

import gamehost.SharePlatforms;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A page in the SDK's web view asks whether a platform's app is installed and shares to it. */
@RunWith(RobolectricTestRunner.class)
public class SharingFunctionsTest {

    @Test
    public void pageChecksAndShares() throws Exception {
        GameActivity game = SharePlatforms.startSdk();
        XDGCommon.openWebPage(game, WebPages.page("event"), null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);

        // Type 1 is looked up as the com.tencent.mm package, which is not yet installed.
        assertFalse(WebPages.call(page, "isAppInstalled", "{\"type\":1}").getJSONObject("data").getBoolean("installed"));
        SharePlatforms.install("com.tencent.mm");
        assertTrue(WebPages.call(page, "isAppInstalled", "{\"type\":1}").getJSONObject("data").getBoolean("installed"));

        // the page shares its link to the WeChat timeline; WeChat answers, and so does the page's callback
        WebPages.send(page, "share", "{\"type\":1,\"scene\":1,\"linkUrl\":\"https://game.example/event\",\"linkTitle\":\"Event\"}", "share1");
        // The share goes through an intermediate activity, which is opened before the intent it
        // sends is read.
        SharePlatforms.shareActivity();
        Intent request = SharePlatforms.sentTo("com.tencent.mm");
        // The page's scene 1 arrives as wx_scene and its linkUrl as wx_media.
        assertEquals(1, request.getIntExtra("wx_scene", -1));
        assertEquals("https://game.example/event", request.getStringExtra("wx_media"));
        // The reply repeats the request's wx_command so it matches the share; wx_err_code 0 marks
        // success.
        SharePlatforms.open(WXShareEntryActivity.class, new Intent()
                .putExtra("wx_command", request.getIntExtra("wx_command", 0)).putExtra("wx_err_code", 0));
        assertEquals("{\"success\":true}", WebPages.answer(page, "share1").getJSONObject("data").toString());

        JSONObject unknown = WebPages.call(page, "share", "{\"type\":99}");
        // Type 99 fails with a message that names the type.
        assertEquals("METHOD_INVOKE_FAILED: unsupported share type: 99", WebPages.outcome(unknown));
    }
}
