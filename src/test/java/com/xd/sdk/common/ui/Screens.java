/*
 * Shared helpers for the screen tests. One starts a game with the SDK initialised and the
 * agreement UI off. Two play the page's side of a WebView: one calls a JavaScript bridge method as
 * the page would, the other reports a main-frame load error through the WebView's client. Each
 * helper idles the main looper at the end, so the UI work it caused has run before the test
 * asserts.
 */
package com.xd.sdk.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;

import gamehost.GameHost;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowLooper;

/** The game's start for the screens' tests, and the parts a page and the WebView play. */
final class Screens {

    private Screens() {
    }

    /** The game starts and initialises the SDK (the agreement is not what these tests are about). */
    static GameActivity startInitialisedGame() {
        // Turned off before the game starts, so the init completes without waiting on the
        // agreement dialog.
        XDGCommonUE.setAgreementUIEnable(false);
        GameActivity game = GameHost.startGame();
        AtomicReference<String> result = new AtomicReference<>();
        XDGCommon.initSDK(game, InitParams.newBuilder().setLanguage(2).setChannelName("demo").build(),
                (success, message) -> result.set(success + ":" + message));
        GameHost.waitUntil("the init result", () -> result.get() != null);
        assertEquals("true:", result.get());
        return game;
    }

    /**
     * The page calls window.&lt;name&gt;.&lt;method&gt;(argument): the WebView exposes only the
     * object's @JavascriptInterface methods and runs them on its own bridge thread.
     */
    static void pageCalls(WebView webView, String name, String method, String argument) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        if (bridge == null) {
            throw new AssertionError("no window." + name + " on the page");
        }
        // Looks up a public one-String method; a missing one throws NoSuchMethodException out of
        // the helper.
        Method exposed = bridge.getClass().getMethod(method, String.class);
        if (!exposed.isAnnotationPresent(JavascriptInterface.class)) {
            throw new AssertionError("window." + name + "." + method + " is not exposed to the page");
        }
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The call runs on a separate thread named like WebView's bridge thread, so code that must
        // post UI work to the main thread is exercised as on a device; join blocks until it
        // returns.
        Thread javaBridge = new Thread(() -> {
            try {
                exposed.invoke(bridge, argument);
            } catch (Throwable t) {
                // An exception on that thread would not fail the test on its own, so it is kept
                // and rethrown after the join; reflective failures arrive wrapped in
                // InvocationTargetException.
                failure.set(t);
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        ShadowLooper.idleMainLooper();
    }

    /** The WebView reports that the page itself (the main frame) could not be loaded. */
    static void pageFailsToLoad(WebView webView) {
        // The failing request carries the currently loaded URL and claims the main frame, as a
        // failed page load does.
        String url = webView.getUrl();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        ShadowLooper.idleMainLooper();
    }
}
