package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.epicgames.ue4.GameActivity;

import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchPushDataTest {

    @Test
    public void theMessageThatLaunchedTheGameIsReadAtStart() throws Exception {
        // the process starts; the game's launcher activity is the one its manifest declares
        GameHost.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        assertEquals("{}", XDGPushUE.getLatestPushData());

        // the player taps an FCM notification while the game is not running: it starts with the message
        Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(launcher)
                .putExtra("google.message_id", "m-2").putExtra("from", "sender-1").putExtra("event", "gift");
        Robolectric.buildActivity(GameActivity.class, launch).setup();
        assertEquals("{\"extraMap\":\"{\\\"event\\\":\\\"gift\\\"}\"}", XDGPushUE.getLatestPushData());
    }
}
