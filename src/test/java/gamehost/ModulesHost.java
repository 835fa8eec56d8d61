package gamehost;

import android.app.Activity;
import android.app.Fragment;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.web.XDBridgeWebView;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the announcement, push and TapTap wrapper tests: the SDK started from the
 * engine, and a page's calls on the JS bridge.
 */
public final class ModulesHost {

    private ModulesHost() {
    }

    /** The game starts and the engine initialises the SDK (agreement UI left to the game). */
    public static GameActivity startSdk() {
        GameActivity game = GameHost.startGame();
        initSdk(game);
        return game;
    }

    public static void initSdk(GameActivity game) {
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
    }

    /** The web view of the fragment shown under this tag. */
    public static XDBridgeWebView webView(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView() instanceof XDBridgeWebView
                ? (XDBridgeWebView) fragment.getView()
                : (XDBridgeWebView) fragment.getView().findViewById(com.xd.sdk.common.R.id.containerWebView);
    }

    /** The page calls a bridge function. */
    public static void send(XDBridgeWebView webView, String name, String data) {
        WebBridgeJavascriptImpl bridge =
                (WebBridgeJavascriptImpl) Shadows.shadowOf(webView).getJavascriptInterface("xd_jsbridge");
        bridge.handler(name, data, "cb_" + name);
        ShadowLooper.idleMainLooper();
    }
}
