package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.XDGCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** get, put and clipboard, and the white list that guards every function. */
@RunWith(RobolectricTestRunner.class)
public class StorageClipboardFunctionsTest {

    @Test
    public void thePageKeepsValuesAndUsesTheClipboardOnlyFromAWhiteListedHost() throws Exception {
        GameActivity game = WebPages.startSdk();
        XDGCommon.openWebPage(game, WebPages.page("store"), null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);

        // get answers the default until put stores a value; put itself answers nothing
        String get = "{\"key\":\"stage\",\"defaultValue\":\"none\"}";
        assertEquals("{\"value\":\"none\"}", WebPages.call(page, "get", get).getJSONObject("data").toString());
        assertNull(WebPages.call(page, "put", "{\"key\":\"stage\",\"value\":\"3-2\"}"));
        assertEquals("{\"value\":\"3-2\"}", WebPages.call(page, "get", get).getJSONObject("data").toString());
        assertEquals("METHOD_INVOKE_FAILED", WebPages.call(page, "get", "not-json").getString("code"));

        // clipboard: paste fails while it is empty; copy fills the system clipboard
        assertEquals("METHOD_INVOKE_FAILED: clipboard is empty",
                WebPages.outcome(WebPages.call(page, "clipboard", "{\"type\":\"paste\"}")));
        assertNull(WebPages.call(page, "clipboard", "{\"type\":\"COPY\",\"text\":\"GIFT-2024\"}"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("{\"text\":\"GIFT-2024\"}",
                WebPages.call(page, "clipboard", "{\"type\":\"paste\"}").getJSONObject("data").toString());

        // a page from a host outside the white list is refused before any function runs
        page.loadUrl("https://other.example/");
        assertEquals("METHOD_INVOKE_FAILED: host not in white list", WebPages.outcome(WebPages.call(page, "get", get)));
        WebPages.call(page, "put", "{\"key\":\"stage\",\"value\":\"stolen\"}");
        WebPages.call(page, "clipboard", "{\"type\":\"copy\",\"text\":\"stolen\"}");
        page.loadUrl(WebPages.page("store"));
        assertEquals("{\"value\":\"3-2\"}", WebPages.call(page, "get", get).getJSONObject("data").toString());
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
