/*
 * Checks the engine bridge's auto login, type -1. With no stored session it fails with "user token
 * is empty". After a guest login whose token the backend then expires, it logs the same user in
 * again and replaces the token in the background. Results come back through EngineCallbacks keyed
 * by the request id passed as the last argument, so 21 and 22 keep the two attempts apart.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGAccountUE;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.global.GlobalUserStore;

import gamehost.Accounts;
import gamehost.EngineCallbacks;
import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void theStoredSessionLogsInAgainAndAnExpiredTokenIsRefreshed() throws Exception {
        GameActivity game = Accounts.startSdk();
        // without a stored session there is nothing to log in with
        XDGAccountUE.loginByType(game, -1, 21);
        GameHost.waitUntil("the refusal", () -> EngineCallbacks.find("onLoginFail", 21) != null);
        // values holds the callback's arguments in order, so index 0 is the XDGError given to
        // onLoginFail.
        assertEquals("user token is empty", ((XDGError) EngineCallbacks.find("onLoginFail", 21).values.get(0)).getMessage());

        Accounts.pause();
        XDGUser guest = GameHost.logIn(game);
        String kid = guest.getAccessToken().getKid();
        // Expiring the token on the backend by its kid leaves the client holding a token it still
        // uses, which is what forces the refresh checked below.
        GameHost.backend().account().expireToken(kid);
        Accounts.pause();

        XDGAccountUE.loginByType(game, -1, 22);
        GameHost.waitUntil("the auto log-in", () -> EngineCallbacks.find("onLoginSuccess", 22) != null);
        XDGUser again = (XDGUser) EngineCallbacks.find("onLoginSuccess", 22).values.get(0);
        assertEquals(guest.getId(), again.getId());
        assertEquals("Guest", again.getLoginTypeEntryName());
        // the expired token is replaced in the background, in the token store and the stored user
        GameHost.waitUntil("the new token", () -> !kid.equals(GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid()));
        String renewed = GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid();
        assertEquals(renewed, XDGAccount.getCurrentUser().getAccessToken().getKid());
        assertNotEquals(kid, renewed);
        assertNotNull(XDGAccountUE.getUser());
    }
}
