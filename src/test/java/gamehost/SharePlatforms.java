package gamehost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.graphics.Bitmap;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.sharing.impl.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's side of sharing in the tests: the platforms' apps installed on it, the activities
 * the SDK starts, and the apps' answers.
 */
public final class SharePlatforms {

    private SharePlatforms() {
    }

    /** The game starts and initialises the SDK (agreement UI left to the game). */
    public static GameActivity startSdk() {
        return initSdk(GameHost.startGame());
    }

    /** The engine initialises the SDK in the running game (agreement UI left to the game). */
    public static GameActivity initSdk(GameActivity game) {
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        shadowOf(app()).clearNextStartedActivities();
        return game;
    }

    /** The platform's app is installed (version code 2000). */
    public static void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = 2000;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /** An installed app's activity takes this action (e.g. the system chooser, an app's share screen). */
    public static void handles(String packageName, String action, String mimeType) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Handler");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        if (mimeType != null) {
            filter.addDataType(mimeType);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The next activity the SDK started. */
    public static Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return intent;
    }

    /** The SDK started this activity of its own next: it is created and shown, and what it posts runs. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The activity is created from this intent and shown, and what it posts runs. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** The player leaves the platform's app and comes back to this activity of the SDK's. */
    public static void comeBackTo(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** The share the engine asked for starts: the SDK's share activity opens and runs it. */
    public static Activity shareActivity() {
        GameHost.waitUntil("the share activity", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return open(ShareActivity.class);
    }

    /** An image as a game hands it over: PNG bytes. */
    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A file of the game's, e.g. a screenshot or a recorded video. */
    public static String file(String name) throws IOException {
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), png());
        return file.getAbsolutePath();
    }

    /** The engine's callback with this name and id arrives; returns its values. */
    public static List<Object> engineGot(String name, int id) {
        GameHost.waitUntil(name + "#" + id, () -> EngineCallbacks.find(name, id) != null);
        return EngineCallbacks.find(name, id).values;
    }

    /** The next activity started is the platform app's, given its package; returns the request. */
    public static Intent sentTo(String packageName) {
        Intent intent = nextStarted();
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
        assertEquals(packageName, target.getPackage());
        return intent;
    }

    /** The platform's app closes with this result, which reaches the activity that started it. */
    public static void answer(Activity activity, Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    /** The platform's app sends this broadcast to the game. */
    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
