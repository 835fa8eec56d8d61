/*
 * Runs three SDK inits in a row on one started game, each after setting a different config file
 * name, and checks how each outcome follows from the file. A name that finds no file and a file
 * that fails to transform both end the init with false and a message, and leave the SDK
 * uninitialised. The first reports through the engine callback and the second through the Kotlin
 * facade's listener. The shipped config with the agreement UI turned off ends with true and shows
 * no agreement dialog.
 */
package com.xd.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.data.model.InitParams;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitConfigTest {

    @Test
    public void theConfigFileDecidesTheInitAndTheAgreementCanBeLeftToTheGame() {
        GameActivity game = GameHost.startGame();

        XDGCommonUE.updateConfigFileName("Missing.json");
        // The last argument tags the result: EngineCallbacks.find looks the completion up by it,
        // so each engine-side init here waits on its own number (1, then 2).
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        assertEquals(List.of(false, "can't find target XDConfig JSON file, please check!"),
                EngineCallbacks.find("onInitSDKCompleted", 1).values);

        XDGCommonUE.updateConfigFileName("XDConfigNoClient.json");
        AtomicReference<String> result = new AtomicReference<>();
        XDGCommon.initSDK(game, InitParams.newBuilder().build(), (success, message) -> result.set(success + ":" + message));
        GameHost.waitUntil("the init result", () -> result.get() != null);
        assertEquals("false:transform local config file: XDConfig.json error, please check!", result.get());
        assertFalse(XDGCommon.isInitialized());

        // with the shipped config and the agreement UI left to the game, no dialog is shown
        XDGCommonUE.updateConfigFileName("XDConfig.json");
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 2);
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 2) != null);
        assertEquals(List.of(true, ""), EngineCallbacks.find("onInitSDKCompleted", 2).values);
        assertNull(GameHost.dialog(game, "AgreementNativeDialogFragment"));
    }
}
