/*
 * Logs in a guest through the engine bridge, with type 0 and request 11. It checks the user that
 * is reported and that the account service counts the player as logged in only afterwards. The
 * wait accepts success or failure, so a failure ends it at once.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.account.isc.IscXDAccountService;
import com.xd.sdk.common.bean.XDGUser;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void theEngineLogsInAGuest() {
        GameActivity game = Accounts.startSdk();
        assertFalse(IscXDAccountService.isLogin());

        XDGAccountUE.loginByType(game, 0, 11);
        GameHost.waitUntil("the log-in", () -> EngineCallbacks.find("onLoginSuccess", 11) != null
                || EngineCallbacks.find("onLoginFail", 11) != null);
        // The failure callback, turned to text, is the assertion message, so a failed log-in shows
        // its reason; when there was no failure it reads "null".
        assertNotNull(String.valueOf(EngineCallbacks.find("onLoginFail", 11)), EngineCallbacks.find("onLoginSuccess", 11));
        XDGUser user = (XDGUser) EngineCallbacks.find("onLoginSuccess", 11).values.get(0);
        assertEquals("Guest", user.getLoginTypeEntryName());
        assertNotNull(user.getAccessToken().getKid());
        // the backend knows the user by the token the SDK signs its requests with
        assertEquals("Player " + user.getId(), user.getName());
        // The bridge's stored user must be the one handed to the engine.
        assertEquals(user.getId(), XDGAccountUE.getUser().getId());
        assertTrue(IscXDAccountService.isLogin());
    }
}
