package gamehost;

import android.app.DialogFragment;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.lifecycle.ProcessLifecycleInitializer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game's start for the payment jobs: a Google Play package whose player agreed. */
public final class PaymentHost {

    private static ActivityController<GameActivity> controller;

    private PaymentHost() {
    }

    /** Starts the game and initialises the SDK as the engine does, for a Google Play package. */
    public static GameActivity startGooglePlayGame() {
        GameHost.backend();
        // Android creates the manifest's providers before the app's first activity
        Robolectric.setupContentProvider(ProcessLifecycleInitializer.class, "com.xd.sdk.process-lifecycle");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        XDGCommonUE.initSDK(game, "demo", "Android-GooglePlay", 2, "", null, 900);
        GameHost.waitUntil("the agreement", () -> GameHost.dialog(game, "AgreementNativeDialogFragment") != null);
        DialogFragment agreement = GameHost.dialog(game, "AgreementNativeDialogFragment");
        GameHost.tap(agreement, "I am 16 or older");
        GameHost.tap(agreement, "Agree");
        GameHost.waitUntil("the init", () -> EngineCallbacks.find("onInitSDKCompleted", 900) != null);
        return game;
    }

    /** The player leaves the game for another app and comes back. */
    public static void backgroundAndForeground() {
        controller.pause().stop();
        controller.restart().resume();
    }

    /** Waits for the engine callback and returns it. */
    public static EngineCallbacks.Call await(String name, int id) {
        GameHost.waitUntil(name + "#" + id, () -> EngineCallbacks.find(name, id) != null);
        return EngineCallbacks.find(name, id);
    }

    /** The SDK drops a second call from the same place within 500 ms (its anti-shake check). */
    public static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
