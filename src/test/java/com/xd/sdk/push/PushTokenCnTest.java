/*
 * Checks the China push path. With XDConfigCN.json chosen before the SDK init, the init should
 * register with the Ali cloud push service. The device id should be stored in the backend under
 * that device's PUSH preferences with pushType ALI. The test then sends a NOTIFICATION_OPENED
 * broadcast limited to the game's package and expects its title, summary and extraMap to reach the
 * engine callback for handler 6.
 */
package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.utils.CurrentSessionDataManager;

import gamehost.EngineCallbacks;
import gamehost.GameHost;
import gamehost.ModulesHost;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class PushTokenCnTest {

    @Test
    public void inChinaTheAliPushDeviceIsRegisteredAndItsOpenedNotificationsReachTheGame() {
        GameBackend backend = GameHost.backend();
        GameActivity game = GameHost.startGame();
        // The config name is set before initSdk so that the init runs with the CN config.
        XDGCommonUE.updateConfigFileName("XDConfigCN.json");
        ModulesHost.initSdk(game);

        // the init registers the device with the CN push channel and its id with the backend
        String device = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        GameHost.waitUntil("the push id", () -> push(backend, device).containsKey("pushId"));
        assertEquals("ALI", push(backend, device).get("pushType"));
        // The stored pushId must equal the device id that the cloud push service itself reports.
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), push(backend, device).get("pushId"));

        // a notification the player opens from the CN channel reaches the game
        XDGPushUE.setPushHandler(6);
        game.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(game.getPackageName())
                .putExtra("title", "Gift").putExtra("summary", "A gift for you").putExtra("extraMap", "{\"gift\":\"gem\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Gift", "A gift for you", "{\"gift\":\"gem\"}"),
                EngineCallbacks.find("onPushReceivedCallback", 6).values);
    }

    /**
     * This returns an empty map while the device has no PUSH entry, so callers can poll
     * containsKey before registration has finished.
     */
    private static Map<String, Object> push(GameBackend backend, String device) {
        return backend.devicePreferences(device).getOrDefault("PUSH", Map.of());
    }
}
