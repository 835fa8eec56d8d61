/*
 * Checks Firebase token registration. After the SDK init, the backend should hold a PUSH entry for
 * the guest device with pushType FIREBASE and the token carried by the started messaging service
 * intent. Running the service again on that intent with a replaced token extra should update
 * pushId, which the test polls for.
 */
package com.xd.sdk.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.push.global.delegate.XDFirebaseMessagingService;

import gamehost.GameHost;
import gamehost.ModulesHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void theFirebaseTokenIsRegisteredWithTheBackendAndSoIsANewOne() {
        GameBackend backend = GameHost.backend();
        GameActivity game = ModulesHost.startSdk();

        // the init fetches the push token and registers it for this device
        String device = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        GameHost.waitUntil("the push token", () -> push(backend, device).containsKey("pushId"));
        // The init leaves a started-service intent for XDFirebaseMessagingService, and its token
        // extra is the value that was registered.
        Intent newToken = Shadows.shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(XDFirebaseMessagingService.class.getName(), newToken.getComponent().getClassName());
        assertEquals("FIREBASE", push(backend, device).get("pushType"));
        assertEquals(newToken.getStringExtra("token"), push(backend, device).get("pushId"));

        // FCM hands a new token to the messaging service, which registers it too
        Robolectric.buildService(XDFirebaseMessagingService.class, newToken.putExtra("token", "rotated-token"))
                .create().startCommand(0, 1);
        GameHost.waitUntil("the new token", () -> "rotated-token".equals(push(backend, device).get("pushId")));
    }

    /**
     * This returns an empty map until the device has a PUSH entry, so the polls can call
     * containsKey safely before registration.
     */
    private static Map<String, Object> push(GameBackend backend, String device) {
        return backend.devicePreferences(device).getOrDefault("PUSH", Map.of());
    }
}
