/*
 * Binds LINE to a guest account and then logs out. Logging in with LINE afterwards must return the
 * guest's user id. A log-in cancelled on LINE's screen must end with no user and an error whose
 * code equals LINE's login type.
 */
package com.xd.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.third.login.ui.LineAuthActivity;

import gamehost.ThirdLogins;
import gamehost.ThirdLogins.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineLoginTest {

    @Test
    public void bindThenLogInFindTheSameUserAndACancelEndsInTheCancelError() {
        GameActivity game = ThirdLogins.startInitialized();

        // a guest binds LINE: the platform's answer goes to the backend's bind
        Outcome guest = ThirdLogins.logIn(game, LoginEntryType.GUEST, null);
        // LINE is answered on the module's LineAuthActivity screen, which the helper opens and
        // taps, rather than on the game activity.
        Outcome bind = ThirdLogins.bind(game, LoginEntryType.LINE, ThirdLogins.answerThroughModuleScreen(game, LineAuthActivity.class, "Continue"));
        assertNull(bind.error);
        assertTrue(bind.bound);

        // logging in with LINE later is the backend's union log-in of the same user
        ThirdLogins.logOut(game);
        Outcome login = ThirdLogins.logIn(game, LoginEntryType.LINE, ThirdLogins.answerThroughModuleScreen(game, LineAuthActivity.class, "Continue"));
        assertNull(login.error);
        // Matching ids show that the backend's union log-in found the user bound above.
        assertEquals(guest.user.getId(), login.user.getId());

        // a cancel on LINE's screen
        ThirdLogins.logOut(game);
        Outcome cancelled = ThirdLogins.logIn(game, LoginEntryType.LINE, ThirdLogins.answerThroughModuleScreen(game, LineAuthActivity.class, "Cancel"));
        assertNull(cancelled.user);
        // The error code equals the LINE entry type's number.
        assertEquals(LoginEntryType.LINE.getType(), cancelled.error.getCode());
    }
}
