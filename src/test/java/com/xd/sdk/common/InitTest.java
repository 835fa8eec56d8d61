package com.xd.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.utils.AgreementManager;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.core.isc.IscServiceManager;

import gamehost.EngineCallbacks;
import gamehost.GameHost;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private static final String AGREEMENT = "AgreementNativeDialogFragment";

    @Test
    public void firstStartAsksForTheAgreementAndASignedStartDoesNot() throws Exception {
        GameBackend backend = GameHost.backend();
        GameActivity game = GameHost.startGame();
        assertFalse(XDGCommon.isInitialized());

        // first start, from the Kotlin facade: the US agreement with its required age option
        AtomicReference<String> result = new AtomicReference<>();
        XDGCommon.initSDK(game, InitParams.newBuilder().setLanguage(2).setChannelName("demo").build(),
                (success, message) -> result.set(success + ":" + message));
        GameHost.waitUntil("the agreement", () -> GameHost.dialog(game, AGREEMENT) != null);
        DialogFragment agreement = GameHost.dialog(game, AGREEMENT);
        GameHost.tap(agreement, "I am 16 or older");
        GameHost.tap(agreement, "Agree");
        GameHost.waitUntil("the init result", () -> result.get() != null);
        assertEquals("true:", result.get());
        assertTrue(XDGCommon.isInitialized());
        assertTrue(XDGCommonUE.isInitialized());
        // agreeing sends the device's preferences; modules not in the build are skipped
        String device = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        GameHost.waitUntil("the device preferences", () -> !backend.devicePreferences(device).isEmpty());
        assertEquals(Map.of("allowTrack", true), backend.devicePreferences(device).get("PUSH"));
        assertTrue(IscServiceManager.hasService("XDAccount"));

        // a second init in the same run is refused
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 2, "", null, 7);
        GameHost.waitUntil("the refusal", () -> EngineCallbacks.find("onInitSDKCompleted", 7) != null);
        assertEquals(false, EngineCallbacks.find("onInitSDKCompleted", 7).values.get(0));

        // once the player is logged in, the agreement is confirmed to the backend
        String player = GameHost.logIn(game).getId();
        GameHost.waitUntil("the confirmation", () -> !backend.agreementConfirmations().isEmpty());
        GameBackend.Confirmation confirmation = backend.agreementConfirmations().get(0);
        assertEquals("US", confirmation.agreementRegion);
        assertEquals("1.0.0", confirmation.agreementVersion);
        assertEquals(player, confirmation.userId);
        assertEquals(Map.of("age16", true), confirmation.extra);

        // on the next start the init's agreement check passes without asking again
        AtomicReference<Boolean> agreed = new AtomicReference<>();
        AgreementManager.Companion.getInstance().checkAgreementSignedStatus(game, () -> {
            agreed.set(true);
            return kotlin.Unit.INSTANCE;
        });
        GameHost.waitUntil("the agreement check", () -> agreed.get() != null);
        assertNull(GameHost.dialog(game, AGREEMENT));
    }
}
