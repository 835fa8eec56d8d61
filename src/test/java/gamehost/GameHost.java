package gamehost;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.GameBackend;

/**
 * The host's part of a game's start: the backend stand-in the SDK's hosts point at (one per
 * process), the stand-in GameActivity, and waiting for what the SDK does on other threads.
 */
public final class GameHost {

    public static final String CLIENT_ID = "demo-client";
    public static final String APP_ID = "1001";

    private static GameBackend backend;

    private GameHost() {
    }

    /** Starts the backend once per process and points the SDK's placeholder hosts at it. */
    public static synchronized GameBackend backend() {
        if (backend == null) {
            backend = GameBackend.start();
            backend.addClient(CLIENT_ID, APP_ID);
            backend.putIpRegion(InetAddress.getLoopbackAddress().getHostAddress(), "US", "Seattle", "America/Los_Angeles");
            String base = backend.baseUrl();
            for (ApiEndpoint endpoint : ApiEndpoint.values()) {
                String target = endpoint == ApiEndpoint.ALI_CLOUD ? base + "/logstores/sdk6-prod/track" : base;
                HostManager.addReplacedHostPair(endpoint.getCn(), target);
                HostManager.addReplacedHostPair(endpoint.getGlobal(), target);
            }
        }
        return backend;
    }

    /** The game starts: its activity is created, started and resumed. */
    public static GameActivity startGame() {
        backend();
        startProviders();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * The player logs in as a guest through the account module; the backend issues the token the
     * SDK stores with the user. The SDK must have been initialised.
     */
    public static XDGUser logIn(Activity activity) {
        AtomicReference<Object> result = new AtomicReference<>();
        XDGAccount.loginByType(activity, LoginEntryType.GUEST, (user, error) -> result.set(error != null ? error : user));
        waitUntil("the guest log-in", () -> result.get() != null);
        if (!(result.get() instanceof XDGUser)) {
            throw new AssertionError("guest log-in failed: " + result.get());
        }
        return (XDGUser) result.get();
    }

    /** Runs the main looper until the condition holds; fails after 30 s, as a loaded machine can be slow. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The dialog fragment shown under this tag, or null. */
    public static DialogFragment dialog(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    /** Taps the view in the dialog that shows this text. */
    public static void tap(DialogFragment dialog, String text) {
        View view = findText(dialog.getDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + dialog.getTag());
        }
        // the row or button that listens for the tap holds the text
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view with this id in the dialog. */
    public static void tapId(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view under this one that shows the text, or null. */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean providersStarted;

    /** The process starts: the manifest's content providers are made, as Android makes them first. */
    public static synchronized void startProviders() {
        if (providersStarted) {
            return;
        }
        providersStarted = true;
        Context app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // with the Application as its context, as Android gives the app's own providers
                Class.forName(info.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance()
                        .attachInfo(app, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
