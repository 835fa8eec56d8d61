/*
 * Shows the agreement dialog during init and checks what declining does. Declining opens a tips
 * dialog. Its check-the-agreement button closes the tips and leaves the agreement up without
 * exiting; its disagree button runs the exit callback installed on AgreementManager and sends no
 * init result. The same decline path is then taken from the Kotlin facade, whose callback must
 * stay silent, and the SDK must remain uninitialised.
 */
package com.xd.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.utils.AgreementManager;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeclineAgreementTest {

    /**
     * Fragment tags by which the agreement and tips dialogs are found.
     */
    private static final String AGREEMENT = "AgreementNativeDialogFragment";
    private static final String TIPS = "AgreementDisagreeTipsDialogFragment";

    @Test
    public void decliningShowsTheTipsThenTakesTheExitPath() {
        GameActivity game = GameHost.startGame();
        AtomicInteger exits = new AtomicInteger();
        // A counter is installed as the exit callback so each exit can be counted.
        AgreementManager.Companion.getInstance().setMExitCallback(exits::incrementAndGet);

        // from the engine bridge: "check the agreement" on the tips keeps the agreement open
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 1);
        GameHost.waitUntil("the agreement", () -> GameHost.dialog(game, AGREEMENT) != null);
        GameHost.tap(GameHost.dialog(game, AGREEMENT), "Decline");
        GameHost.waitUntil("the tips", () -> GameHost.dialog(game, TIPS) != null);
        GameHost.tapId(GameHost.dialog(game, TIPS), R.id.btn_check_protocol);
        assertNull(GameHost.dialog(game, TIPS));
        assertNotNull(GameHost.dialog(game, AGREEMENT));
        // No exit yet: checking the agreement is not declining it.
        assertEquals(0, exits.get());
        // declining on the tips exits, and the engine hears nothing
        GameHost.tap(GameHost.dialog(game, AGREEMENT), "Decline");
        GameHost.waitUntil("the tips", () -> GameHost.dialog(game, TIPS) != null);
        GameHost.tapId(GameHost.dialog(game, TIPS), R.id.btn_disagree);
        assertEquals(1, exits.get());
        // Exiting sends the engine no init result under request 1.
        assertNull(EngineCallbacks.find("onInitSDKCompleted", 1));

        // the game closes what its exit left open; from the Kotlin facade the player declines again
        GameHost.dialog(game, AGREEMENT).dismissAllowingStateLoss();
        GameHost.waitUntil("the agreement to close", () -> GameHost.dialog(game, AGREEMENT) == null);
        AtomicReference<Boolean> result = new AtomicReference<>();
        XDGCommon.initSDK(game, InitParams.newBuilder().build(), (success, message) -> result.set(success));
        GameHost.waitUntil("the agreement", () -> GameHost.dialog(game, AGREEMENT) != null);
        GameHost.tap(GameHost.dialog(game, AGREEMENT), "Decline");
        GameHost.waitUntil("the tips", () -> GameHost.dialog(game, TIPS) != null);
        GameHost.tapId(GameHost.dialog(game, TIPS), R.id.btn_disagree);
        assertEquals(2, exits.get());
        // The facade callback never fired, so the reference is still null rather than false.
        assertNull(result.get());
        assertFalse(XDGCommon.isInitialized());
    }
}
