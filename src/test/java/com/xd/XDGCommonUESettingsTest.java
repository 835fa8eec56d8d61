/*
 * Runs in landscape, through the land qualifier on the class, and checks that XDGCommonUE's
 * settings calls reach the SDK. The game view is checked to be sized to the real display, and the
 * language is checked to move both ways between XDGCommonUE and XDGCommon. The config file is
 * chosen by name, and a KR target region leads through its agreement dialog to push preferences
 * recorded for the device.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.utils.CurrentSessionDataManager;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class XDGCommonUESettingsTest {

    @Test
    public void theSettingsCallsReachTheSdk() {
        GameBackend backend = GameHost.backend();
        GameActivity game = GameHost.startGame();

        // the landscape size captured in onCreate is applied to the game's view in onResume
        DisplayMetrics real = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        ViewGroup.LayoutParams size = game.getGameView().getLayoutParams();
        // The landscape check comes first, so the size assertions that follow also prove that
        // width and height were not swapped.
        assertTrue(real.widthPixels > real.heightPixels);
        assertEquals(real.widthPixels, size.width);
        assertEquals(real.heightPixels, size.height);

        XDGCommonUE.setLanguage(5);
        assertEquals(5, XDGCommonUE.getLanguage());
        // Setting the language through XDGCommon and reading it through XDGCommonUE shows that
        // both read one stored language.
        XDGCommon.setLanguage(3);
        assertEquals(3, XDGCommonUE.getLanguage());

        // The file name decides which asset getXDConfigJsonStr reads. Switching back to
        // XDConfig.json brings back the demo-client config before the init below.
        XDGCommonUE.updateConfigFileName("XDConfigNoClient.json");
        assertTrue(XDGCommonUE.getXDConfigJsonStr(game).contains("\"client_id\": \"\""));
        XDGCommonUE.updateConfigFileName("XDConfig.json");
        assertTrue(XDGCommonUE.getXDConfigJsonStr(game).contains("\"client_id\": \"demo-client\""));

        // a target region picks that region's agreement: Korea's comes with its options
        XDGCommonUE.setTargetCountryOrRegion("KR");
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 5, "", null, 1);
        GameHost.waitUntil("the agreement", () -> GameHost.dialog(game, "AgreementNativeDialogFragment") != null);
        // "Agree to all" also takes Korea's optional terms, which is why both the daytime and the
        // nighttime push end up true at the end. It is tapped before the plain "Agree".
        GameHost.tap(GameHost.dialog(game, "AgreementNativeDialogFragment"), "Agree to all");
        GameHost.tap(GameHost.dialog(game, "AgreementNativeDialogFragment"), "Agree");
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        // The values are a success flag and a message, here true with an empty message.
        assertEquals(List.of(true, ""), EngineCallbacks.find("onInitSDKCompleted", 1).values);
        String device = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        // Preferences are stored per guest device id and arrive asynchronously. The wait is on the
        // nighttime key because the final assertion needs it present.
        GameHost.waitUntil("the device preferences",
                () -> backend.devicePreferences(device).getOrDefault("PUSH", Map.of()).containsKey("enabledNighttime"));
        Map<String, Object> push = backend.devicePreferences(device).get("PUSH");
        assertEquals(List.of(true, true), List.of(push.get("enabledDaytime"), push.get("enabledNighttime")));
    }
}
