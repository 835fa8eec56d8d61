package com.xd.sdk.web;

import android.app.Activity;
import android.app.Fragment;
import android.util.Base64;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.R;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page's side of the JS bridge in the tests: Robolectric's WebView runs no JavaScript, so a
 * page's call is made on the interface object the bridge adds, and its answer is read from the
 * script the bridge evaluates back.
 */
final class WebPages {

    private WebPages() {
    }

    /** The game starts and initialises the SDK (agreement UI left to the game). */
    static GameActivity startSdk() {
        GameActivity game = GameHost.startGame();
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        return game;
    }

    /** A page served by the backend stand-in. */
    static String page(String name) {
        GameHost.backend().putPage(name, "<html><body>" + name + "</body></html>");
        return GameHost.backend().baseUrl() + "/pages/" + name;
    }

    /** The web view of the page shown by XDWebBridgeFragment, or null. */
    static XDBridgeWebView shown(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        return fragment == null || !fragment.isAdded() ? null
                : (XDBridgeWebView) fragment.getView().findViewById(R.id.containerWebView);
    }

    private static int callbackIds;

    /**
     * The page calls a bridge function; returns the answer's responseData, or null when none
     * came back.
     */
    static JSONObject call(XDBridgeWebView webView, String name, String data) {
        String callbackId = "cb_" + (++callbackIds);
        send(webView, name, data, callbackId);
        return answer(webView, callbackId);
    }

    /** An answer's code and message, e.g. "METHOD_INVOKE_FAILED: sdk not initialized". */
    static String outcome(JSONObject answer) {
        return answer.optString("code") + ": " + answer.optString("msg");
    }

    /** The page calls a bridge function; returns the message the bridge sent back, whatever its id. */
    static JSONObject lastMessageAfter(XDBridgeWebView webView, String name, String data) {
        send(webView, name, data, "cb_" + (++callbackIds));
        return lastMessage(webView);
    }

    /** The page calls a bridge function without waiting for the answer. */
    static void send(XDBridgeWebView webView, String name, String data, String callbackId) {
        WebBridgeJavascriptImpl bridge =
                (WebBridgeJavascriptImpl) Shadows.shadowOf(webView).getJavascriptInterface("xd_jsbridge");
        bridge.handler(name, data, callbackId);
        ShadowLooper.idleMainLooper();
    }

    /** The last answer the bridge evaluated for this callback id, or null. */
    static JSONObject answer(XDBridgeWebView webView, String callbackId) {
        JSONObject message = lastMessage(webView);
        return message != null && callbackId.equals(message.optString("responseId"))
                ? message.optJSONObject("responseData") : null;
    }

    /** The last message the bridge sent to the page, decoded. */
    static JSONObject lastMessage(XDBridgeWebView webView) {
        String script = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        int start = script.indexOf("('") + 2;
        String encoded = script.substring(start, script.indexOf("')", start));
        try {
            return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
