package gamehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.XDGPaymentUE;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device and the game for the web pay and CN payment jobs: the game logged in, a browser on
 * the device, the engine's pay call and its answer.
 */
public final class PayCNHost {

    private static int callbackId = 100;

    private PayCNHost() {
    }

    /** The game starts with this config (XDConfig.json, or XDConfigCN.json for the CN region) and a guest logs in. */
    public static GameActivity startLoggedIn(String configFile) {
        XDGCommonUE.updateConfigFileName(configFile);
        GameActivity game = SharePlatforms.startSdk();
        GameHost.logIn(game);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return game;
    }

    /** The game's CN checkout offers these pay channels (4 Alipay, 3 WeChat, 21 UnionPay); before the game starts. */
    public static void offerChannels(Integer... channelTypes) {
        GameHost.backend().addClient(GameHost.CLIENT_ID, GameHost.APP_ID).payChannels.addAll(List.of(channelTypes));
    }

    /** The game sells this product at this price in yuan. */
    public static void product(String sku, String salePrice) {
        GameHost.backend().addPaymentProduct(sku, sku, salePrice, "CNY", sku);
    }

    /** The url the web page shown in this dialog loaded. */
    public static String pageUrl(DialogFragment page) {
        return shadowOf(webView(page.getDialog().getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The page shown in XDWebBridgeFragment calls a function of the SDK's JS bridge, as its script does. */
    public static void pageCalls(DialogFragment page, String name, String data) {
        Object bridge = shadowOf(webView(page.getDialog().getWindow().getDecorView())).getJavascriptInterface("xd_jsbridge");
        ((com.xd.sdk.web.bridge.WebBridgeJavascriptImpl) bridge).handler(name, data, "cb_" + (++callbackId));
        ShadowLooper.idleMainLooper();
    }

    /** The first web view in the view tree. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A browser that opens web pages (without a Custom Tabs service the tab opens in it as a plain page). */
    public static void installBrowser() throws Exception {
        String chrome = "com.android.chrome";
        SharePlatforms.install(chrome);
        ComponentName page = new ComponentName(chrome, chrome + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(page, view);
    }

    /** The engine asks to pay for the product; returns the callback id its answer comes with. */
    public static int pay(Activity game, String productId) {
        int id = ++callbackId;
        try {
            Thread.sleep(600); // the SDK drops a second call from the same place within 500 ms
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        XDGPaymentUE.payWithParams(game, "game-order-" + id, productId, "server-1", "role-1", "ext-" + id, id);
        return id;
    }

    /** The engine's answer to the pay call: [true, order info] or [false, error]. */
    public static List<Object> answer(int id) {
        return SharePlatforms.engineGot("onPayWithParamsCompleted", id);
    }

    /** The query value of the url. */
    public static String query(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }
}
