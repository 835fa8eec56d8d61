package gamehost;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The host's part around the account module: a started SDK, started sign-in pages, waits. */
public final class Accounts {

    private Accounts() {
    }

    /** The game starts and the engine initialises the SDK (agreement UI off). */
    public static GameActivity startSdk() {
        GameActivity game = GameHost.startGame();
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        return game;
    }

    /** Lets the SDK's guard against a second call from the same place within 500 ms pass. */
    public static void pause() throws InterruptedException {
        Thread.sleep(550);
    }

    /** The activity the SDK started last from the game, created and shown as the system would. */
    public static <T extends Activity> T started(Activity game, Class<T> type) {
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page navigates to the url: the web view's client is asked whether it takes it. */
    public static void navigate(WebView view, String url) {
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        ShadowLooper.idleMainLooper();
    }
}
