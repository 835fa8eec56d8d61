package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Fragment;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The functions the modules supply or that call into them, while no player is logged in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleFunctionsTest {

    @Test
    public void moduleFunctionsFailSoftlyWithoutAPlayer() throws Exception {
        GameActivity game = WebPages.startSdk();
        String url = WebPages.page("modules");
        XDGCommon.openWebPage(game, url, null);
        ShadowLooper.idleMainLooper();
        XDBridgeWebView page = WebPages.shown(game);

        assertEquals("METHOD_INVOKE_FAILED: getUserInfo failed", WebPages.outcome(WebPages.call(page, "getUserInfo", "{}")));
        // Google log-in is the third-party login module's, which is not in the build
        assertEquals("METHOD_INVOKE_FAILED: auth by GOOGLE failed",
                WebPages.outcome(WebPages.call(page, "auth", "{\"loginEntryType\":\"Google\"}")));
        JSONObject bind = WebPages.call(page, "bind", "{\"loginEntryType\":\"TapTap\"}");
        assertEquals("METHOD_INVOKE_FAILED: Please Login First.", WebPages.outcome(bind));
        assertEquals("{\"success\":false}", bind.getJSONObject("error").toString());
        List<String> statuses = new ArrayList<>();
        XDGAccount.addUserStatusChangeCallback((status, message) -> statuses.add(status + " " + message));
        assertNull(WebPages.call(page, "registerUserStatusListener", "{\"userStatus\":1,\"message\":\"banned\"}"));
        assertEquals(List.of("1 banned"), statuses);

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
