/*
 * Plays Firebase message delivery by building XDFirebaseMessagingService with a RECEIVE intent
 * that carries gcm.n.* extras, then checks the notifications it posts through the
 * NotificationManager shadow. The second message copies the first intent and replaces some extras,
 * so it keeps the first body but has a new id, title and event. A tap is replayed by resolving the
 * service behind the notification's PendingIntent and starting it. After that, the engine callback
 * for handler 8 should get title, body and data JSON, and the tapped notification should be gone.
 */
package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.push.global.delegate.XDFirebaseMessagingService;

import gamehost.EngineCallbacks;
import gamehost.ModulesHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void anIncomingMessageIsShownAndItsTapReachesTheGame() throws Exception {
        GameActivity game = ModulesHost.startSdk();
        // The handler id 8 given here is the id that the engine callback is looked up by at the
        // end.
        XDGPushUE.setPushHandler(8);

        // FCM delivers a message with a notification part and data
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-1").putExtra("from", "sender-1")
                .putExtra("gcm.n.title", "Double XP").putExtra("gcm.n.body", "This weekend only")
                .putExtra("event", "xp");
        // startCommand(0, 1) passes flags 0 and start id 1; idling the main looper lets the
        // service's posted work create the notification.
        Robolectric.buildService(XDFirebaseMessagingService.class, message).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification first = notifications.getAllNotifications().get(0);
        assertEquals("This weekend only", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("xd_general_notifications", first.getChannelId());

        // a second message, handled by a new service instance, is shown beside the first
        Intent second = new Intent(message).putExtra("google.message_id", "m-2")
                .putExtra("gcm.n.title", "Gold Rush").putExtra("event", "gold");
        Robolectric.buildService(XDFirebaseMessagingService.class, second).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Two notifications are expected, so the second message did not replace the first.
        assertEquals(2, notifications.size());
        // Index 1 is the later, Gold Rush message.
        Notification shown = notifications.getNotification(1);
        assertEquals("Gold Rush", shown.extras.getString(Notification.EXTRA_TITLE));

        // the player taps it: the service it starts handles it, reports it opened and removes it
        assertTrue(Shadows.shadowOf(shown.contentIntent).isService());
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        // The service is resolved from the saved intent rather than named, so the test follows
        // whichever component the notification targets.
        ResolveInfo handler = game.getPackageManager().resolveService(tap, 0);
        Robolectric.buildService(Class.forName(handler.serviceInfo.name).asSubclass(android.app.Service.class), tap)
                .create().startCommand(0, 2);
        // The expected values are title, body (kept from the copied first intent), then only the
        // custom event extra as JSON; the google.message_id and from extras do not appear.
        assertEquals(List.of("Gold Rush", "This weekend only", "{\"event\":\"gold\"}"),
                EngineCallbacks.find("onPushReceivedCallback", 8).values);
        // Only the tapped notification was removed; the first one is still shown.
        assertEquals(1, notifications.size());
    }
}
