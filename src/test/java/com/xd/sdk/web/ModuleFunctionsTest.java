package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The functions the modules supply or that call into them, while the account module is absent. */
@RunWith(RobolectricTestRunner.class)
public class ModuleFunctionsTest {

    @Test
    public void moduleFunctionsFailSoftlyWithoutTheAccountModule() throws Exception {
        GameActivity game = WebPages.startSdk();
        String url = WebPages.page("modules");
        XDGCommon.openWebPage(game, url, null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);

        String absent = "METHOD_INVOKE_FAILED: IscService XDAccount is not registered";
        assertEquals(absent, WebPages.outcome(WebPages.call(page, "getUserInfo", "{}")));
        assertEquals(absent, WebPages.outcome(WebPages.call(page, "auth", "{\"loginEntryType\":\"TapTap\"}")));
        JSONObject bind = WebPages.call(page, "bind", "{\"loginEntryType\":\"TapTap\"}");
        assertEquals(absent, WebPages.outcome(bind));
        assertEquals("{\"success\":false}", bind.getJSONObject("error").toString());
        assertNull(WebPages.call(page, "registerUserStatusListener", "{\"userStatus\":1,\"message\":\"banned\"}"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Failed to notify user status change")));

        // interceptor: with no engine handler registered, the engine bridge's own answer
        JSONObject intercepted = new JSONObject(WebPages.lastMessageAfter(page, "interceptor", "{\"functionName\":\"buy\"}")
                .getString("responseData"));
        assertEquals(-1, intercepted.getInt("code"));
        assertEquals("Engine function handler not available", intercepted.getString("message"));

        // evaluateJavascript: a hidden page runs the named handler and its answer comes back
        String helper = WebPages.page("helper");
        WebPages.send(page, "evaluateJavascript",
                "{\"url\":\"" + helper + "\",\"functionName\":\"sum\",\"data\":{\"a\":1,\"b\":2}}", "eval");
        Fragment headless = game.getFragmentManager().findFragmentByTag("XDHeadlessWebBridgeFragment_1");
        XDBridgeWebView hidden = (XDBridgeWebView) headless.getView();
        assertEquals(helper, Shadows.shadowOf(hidden).getLastLoadedUrl());
        Shadows.shadowOf(hidden).getWebViewClient().onPageFinished(hidden, helper);
        ShadowLooper.idleMainLooper();
        JSONObject request = WebPages.lastMessage(hidden);
        assertEquals("sum", request.getString("handlerName"));
        assertEquals("{\"a\":1,\"b\":2}", request.getString("data"));
        ((WebBridgeJavascriptImpl) Shadows.shadowOf(hidden).getJavascriptInterface("xd_jsbridge"))
                .response("3", request.getString("callbackId"));
        ShadowLooper.idleMainLooper();
        JSONObject answer = WebPages.answer(page, "eval");
        assertEquals("3", answer.getString("data"));
        assertFalse(headless.isAdded());
    }
}
