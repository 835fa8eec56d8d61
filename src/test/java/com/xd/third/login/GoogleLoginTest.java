/*
 * Binds Google to a guest account and then logs out. Logging in with Google afterwards must return
 * the guest's user id. A last log-in is cancelled on Google's screen and must end with no user and
 * an error whose code equals Google's login type.
 */
package com.xd.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.ThirdLogins;
import gamehost.ThirdLogins.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    @Test
    public void bindThenLogInFindTheSameUserAndACancelEndsInTheCancelError() {
        GameActivity game = ThirdLogins.startInitialized();
        // The account picker is answered by account name, so a com.google account with that name
        // has to exist on the device before the bind.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));

        // a guest binds Google: the platform's answer goes to the backend's bind
        Outcome guest = ThirdLogins.logIn(game, LoginEntryType.GUEST, null);
        // The answer is given on the game's own activity, where the account is picked by that
        // name.
        Outcome bind = ThirdLogins.bind(game, LoginEntryType.GOOGLE, ThirdLogins.answerOnGame(game, "player@example.com"));
        assertNull(bind.error);
        assertTrue(bind.bound);

        // logging in with Google later is the backend's union log-in of the same user
        ThirdLogins.logOut(game);
        Outcome login = ThirdLogins.logIn(game, LoginEntryType.GOOGLE, ThirdLogins.answerOnGame(game, "player@example.com"));
        assertNull(login.error);
        // The same id shows that the backend matched the Google log-in to the account bound above.
        assertEquals(guest.user.getId(), login.user.getId());

        // a cancel on Google's screen
        ThirdLogins.logOut(game);
        Outcome cancelled = ThirdLogins.logIn(game, LoginEntryType.GOOGLE, ThirdLogins.answerOnGame(game, "Cancel"));
        assertNull(cancelled.user);
        // The cancel error's code is the entry type's number, not a separate cancel code.
        assertEquals(LoginEntryType.GOOGLE.getType(), cancelled.error.getCode());
    }
}
