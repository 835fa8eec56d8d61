/*
 * Checks GeneralNotification's permission and channel handling. When POST_NOTIFICATIONS is missing
 * it is requested with code 256, and results are forwarded to the engine only for that code with a
 * non-empty grant array. ShadowGeneralNotification.STATUSES records each status the engine
 * receives. When the permission is already granted, asking reports GRANTED at once. A push channel
 * with a fixed id is created, and a later call with the same importance leaves it unaltered.
 */
package com.xd.kvpush.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.epicgames.ue4.GameActivity;

import gamehost.GameHost;
import gamehost.ShadowGeneralNotification;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralNotificationTest {

    @Test
    public void thePermissionIsAskedAndTheChannelMade() {
        GameActivity game = GameHost.startGame();

        // not granted: the system is asked, and the player's answer, forwarded by the game, reaches the engine
        assertFalse(GeneralNotification.isPermissionGranted(game));
        GeneralNotification.askNotificationPermission(game);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Code 256 is the request code that onRequestPermissionsResult filters on below.
        assertEquals(256, shadowOf(game).getLastRequestedPermission().requestCode);
        // A result for request code 1 belongs to another request and is ignored.
        GeneralNotification.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // An empty grant array, which Android delivers when a request is interrupted, is ignored
        // too.
        GeneralNotification.onRequestPermissionsResult(256, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[0]);
        GeneralNotification.onRequestPermissionsResult(256, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Only the code-256 result carrying a DENIED entry reached the engine.
        assertEquals(List.of(PackageManager.PERMISSION_DENIED), ShadowGeneralNotification.STATUSES);

        // granted: the engine hears so at once
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(GeneralNotification.isPermissionGranted(game));
        GeneralNotification.askNotificationPermission(game);
        assertEquals(List.of(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED), ShadowGeneralNotification.STATUSES);

        // the push channel; a later call with the same importance keeps it as it is
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(GeneralNotification.createNotificationChannel(game, "Game news", NotificationManager.IMPORTANCE_HIGH));
        // The channel id is fixed inside GeneralNotification, and the caller picks only the name
        // and the importance.
        NotificationChannel channel = manager.getNotificationChannel("ue4-push-notification-channel-id");
        assertEquals("Game news", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        // The name stays "Game news", so a channel whose importance already matches is neither
        // recreated nor renamed.
        GeneralNotification.createNotificationChannel(game, "Renamed", NotificationManager.IMPORTANCE_HIGH);
        assertEquals("Game news", manager.getNotificationChannel("ue4-push-notification-channel-id").getName().toString());
    }
}
