package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;

import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchPushDataTest {

    @Test
    public void theMessageThatLaunchedTheGameIsReadAtStart() {
        GameHost.startProviders();
        assertEquals("{}", XDGPushUE.getLatestPushData());

        // the player taps an FCM notification while the game is not running: its launcher (the
        // manifest's alias of GameActivity) starts with the message
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("google.message_id", "m-2").putExtra("from", "sender-1").putExtra("event", "gift");
        Robolectric.buildActivity(GameActivity.class, launch).setup();
        assertEquals("{\"extraMap\":\"{\\\"event\\\":\\\"gift\\\"}\"}", XDGPushUE.getLatestPushData());
    }
}
