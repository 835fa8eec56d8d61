/*
 * Registers a status listener before logging a user in, then logs out. It checks the statuses the
 * listener received, that the current user is cleared, and that the account service reports no
 * login.
 */
package com.xd.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.account.isc.IscXDAccountService;
import com.xd.sdk.common.bean.XDGUser;

import gamehost.Accounts;
import gamehost.GameHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutClearsTheUserAndTellsTheListener() {
        GameActivity game = Accounts.startSdk();
        // A copy-on-write list lets the listener add statuses while the test thread polls the
        // list.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        XDGAccount.addUserStatusChangeCallback((status, message) -> statuses.add(status));
        XDGUser user = GameHost.logIn(game);
        assertEquals(user.getId(), XDGAccount.getCurrentUser().getId());
        assertTrue(IscXDAccountService.isLogin());

        XDGAccount.logout(game);
        // 0: logged out; 3: the agreements the player signed were cleared with the session
        GameHost.waitUntil("the agreements cleared", () -> statuses.contains(3));
        // The exact list fixes the order, 0 before 3, and shows that no other status, including
        // any from the log-in, reached the listener.
        assertEquals(List.of(0, 3), statuses);
        assertNull(XDGAccount.getCurrentUser());
        assertFalse(IscXDAccountService.isLogin());
    }
}
