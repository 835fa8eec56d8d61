package gamehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * The game's side of the third-party log-ins: a started and initialized game, a log-in or bind
 * through the account facade with the player's answer on the platform's screen, and what came back.
 */
public final class ThirdLogins {

    /** What a log-in or bind answered. */
    public static final class Outcome {
        public volatile boolean done;
        public volatile XDGUser user;
        public volatile boolean bound;
        public volatile XDGError error;
    }

    private ThirdLogins() {
    }

    /** The game is started and the SDK initialized, the agreement left to the game. */
    public static GameActivity startInitialized() {
        GameActivity game = GameHost.startGame();
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        return game;
    }

    /** Logs in with the type; the player answers the platform's screen (null: no screen). */
    public static Outcome logIn(Activity game, LoginEntryType type, Runnable player) {
        pastDoubleTapGuard();
        Outcome outcome = new Outcome();
        XDGAccount.loginByType(game, type, (user, error) -> {
            outcome.user = user;
            outcome.error = error;
            outcome.done = true;
        });
        return finish(outcome, type, player);
    }

    /** Binds the type to the logged-in user; the player answers the platform's screen. */
    public static Outcome bind(Activity game, LoginEntryType type, Runnable player) {
        pastDoubleTapGuard();
        Outcome outcome = new Outcome();
        XDGAccount.bindByType(game, type, (bound, error) -> {
            outcome.bound = bound;
            outcome.error = error;
            outcome.done = true;
        });
        return finish(outcome, type, player);
    }

    public static void logOut(Activity game) {
        pastDoubleTapGuard();
        XDGAccount.logout(game);
        GameHost.waitUntil("the log-out", () -> XDGAccount.getCurrentUser() == null);
    }

    /** The player taps the button on the screen the SDK asked a result of from the game. */
    public static Runnable answerOnGame(Activity game, String button) {
        return () -> {
            GameHost.waitUntil("the platform's screen", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
            PlatformScreens.answer(game, button);
        };
    }

    /** The module's own screen opens in front of the game and asks the platform's screen. */
    public static Runnable answerThroughModuleScreen(Activity game, Class<? extends Activity> screen, String button) {
        return () -> {
            // earlier platform screens, started for a result, are in the started list too
            GameHost.waitUntil("the module's screen", () -> {
                Intent next = shadowOf(game).peekNextStartedActivity();
                if (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                    shadowOf(game).getNextStartedActivity();
                    return false;
                }
                return next != null;
            });
            Activity moduleScreen = PlatformScreens.open(game);
            PlatformScreens.answer(moduleScreen, button);
        };
    }

    private static Outcome finish(Outcome outcome, LoginEntryType type, Runnable player) {
        if (player != null) {
            player.run();
        }
        GameHost.waitUntil("the " + type + " result", () -> outcome.done);
        return outcome;
    }

    /** The facade drops a second call within 500 ms as a double tap. */
    private static void pastDoubleTapGuard() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            Thread.sleep(600); // the guard reads the wall clock
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
