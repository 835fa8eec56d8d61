package gamehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part when the SDK opens a screen of another app (a platform's sign-in screen, or the
 * module's own screen in front of it): the screen is started, the player taps one of its buttons,
 * and its result goes back to the activity that asked for it, as Android does.
 */
public final class PlatformScreens {

    private PlatformScreens() {
    }

    /** Starts the activity the host started last (without asking for a result). */
    public static Activity open(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + host);
        }
        return start(intent);
    }

    /**
     * Starts the screen the requester asked a result of, taps the button showing this text, and
     * hands the screen's result back to the requester.
     */
    public static void answer(Activity requester, String button) {
        ShadowActivity requesterShadow = shadowOf(requester);
        ShadowActivity.IntentForResult request = requesterShadow.getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("no screen asked for a result from " + requester);
        }
        Activity screen = start(request.intent);
        View view = GameHost.findText(screen.getWindow().getDecorView(), button);
        if (view == null) {
            throw new AssertionError("no \"" + button + "\" on " + screen);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity screenShadow = shadowOf(screen);
        requesterShadow.receiveResult(request.intent, screenShadow.getResultCode(), screenShadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Whether the dialog shows this text. */
    public static boolean shows(DialogFragment dialog, String text) {
        return dialog.getDialog() != null && GameHost.findText(dialog.getDialog().getWindow().getDecorView(), text) != null;
    }

    private static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
