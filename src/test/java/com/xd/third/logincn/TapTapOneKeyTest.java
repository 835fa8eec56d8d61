/*
 * Drives a TapTap log-in through the SDK's XDThirdLoginCN service on a simulated phone that has a
 * ready SIM card. With mobile data on, the log-in is expected to open the carrier's one-key page
 * first. Backing out of that page must give an error and no user. With data then turned off, the
 * same log-in shows the TapTap confirm dialog instead. Closing that dialog must fail with the same
 * error code as the cancelled one-key page.
 */
package com.xd.third.logincn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.epicgames.ue4.GameActivity;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.xd.XDGCommonUE;
import com.xd.sdk.account.R;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.core.isc.IscServiceManager;

import gamehost.EngineCallbacks;
import gamehost.GameHost;
import gamehost.PlatformScreens;
import gamehost.ThirdLogins;
import gamehost.ThirdLogins.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TapTapOneKeyTest {

    @Test
    public void oneKeyPageFirstAndTheConfirmDialogWhenMobileDataIsOff() throws Exception {
        GameActivity game = GameHost.startGame();
        // a CN phone with a SIM card and mobile data on
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        // These phone states are set before initSDK, so the SDK already sees them when it starts;
        // both service checks below must then answer true.
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setDataEnabled(true);
        phone.setLine1Number("13800138000");
        // The CN config is chosen before init, and the agreement dialog is turned off so nothing
        // has to be answered before onInitSDKCompleted arrives.
        XDGCommonUE.updateConfigFileName("XDConfigCN.json");
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(game, "demo", "Android-Normal", 0, "", null, 1);
        // Runs the main looper until the engine has got onInitSDKCompleted with callback id 1, and
        // fails after 30 s.
        GameHost.waitUntil("the init result", () -> EngineCallbacks.find("onInitSDKCompleted", 1) != null);
        assertEquals(true, IscServiceManager.getService("XDThirdLoginCN").getMethod("isEnvAvailable").call());
        assertEquals(true, IscServiceManager.getService("XDThirdLoginCN").getMethod("isHasPrefetchNumber").call());

        // TapTap log-in starts with the carrier's one-key page; the player backs out
        Outcome cancelled = ThirdLogins.logIn(game, LoginEntryType.TAP_TAP, () -> {
            // The one-key page is started as an activity from the game, so the test waits for its
            // intent before PlatformScreens.open builds the page.
            GameHost.waitUntil("the one-key page", () -> shadowOf(game).peekNextStartedActivity() != null);
            Activity page = PlatformScreens.open(game);
            assertTrue(page instanceof LoginAuthActivity);
            // Backing out is the player's cancel, so the Outcome must carry an error and no user.
            page.onBackPressed();
        });
        assertNull(cancelled.user);
        assertNotNull(cancelled.error);

        // with mobile data off the one-key token can't be had: the TapTap confirm dialog instead
        phone.setDataEnabled(false);
        Outcome confirm = ThirdLogins.logIn(game, LoginEntryType.TAP_TAP, () -> {
            GameHost.waitUntil("the confirm dialog", () -> GameHost.dialog(game, "TapTapSignInConfirmDialogFragment") != null);
            DialogFragment dialog = GameHost.dialog(game, "TapTapSignInConfirmDialogFragment");
            // The close icon ends the flow, and the assertion below needs this exit and the
            // one-key back-out to report the same error code.
            GameHost.tapId(dialog, R.id.iv_close);
        });
        assertNull(confirm.user);
        assertEquals(cancelled.error.getCode(), confirm.error.getCode());
    }
}
