package gamehost;

import android.app.DialogFragment;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as a game starts the SDK: the backend stand-in runs, the stand-in GameActivity
 * starts under Robolectric with the project's manifest, resources and assets, and the engine
 * calls XDGCommonUE.initSDK. Every callback the SDK sends back to the engine is printed. The
 * player reads the agreement shown on this first start, ticks what it requires and agrees.
 */
public final class GameStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            EngineCallbacks.printTo(System.out);
            System.out.println("backend stand-in at " + GameHost.backend().baseUrl());
            GameActivity game = GameHost.startGame();

            Map<String, Object> properties = new HashMap<>();
            properties.put("level", 1);
            System.out.println("engine -> XDGCommonUE.initSDK(channel=demo, packageType=Android-Normal, language=2 (en))");
            XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "release", properties, 1);

            GameHost.waitUntil("the agreement or the init result", () ->
                    GameHost.dialog(game, "AgreementNativeDialogFragment") != null
                            || EngineCallbacks.find("onInitSDKCompleted", 1) != null);
            DialogFragment agreement = GameHost.dialog(game, "AgreementNativeDialogFragment");
            if (agreement != null) {
                System.out.println("player sees the agreement (version "
                        + GameHost.backend().agreementVersion("US") + " for the US), ticks its age option and agrees");
                GameHost.tap(agreement, "I am 16 or older");
                GameHost.tap(agreement, "Agree");
            }
            GameHost.waitUntil("onInitSDKCompleted", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
            System.out.println("SDK initialized: " + XDGCommonUE.isInitialized()
                    + ", version " + XDGCommonUE.getSDKVersionName());
        }
    }
}
