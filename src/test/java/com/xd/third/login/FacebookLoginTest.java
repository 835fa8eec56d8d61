package com.xd.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.entities.LoginEntryType;

import gamehost.ThirdLogins;
import gamehost.ThirdLogins.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void bindThenLogInFindTheSameUserAndACancelEndsInTheCancelError() {
        GameActivity game = ThirdLogins.startInitialized();

        // a guest binds Facebook: the platform's answer goes to the backend's bind
        Outcome guest = ThirdLogins.logIn(game, LoginEntryType.GUEST, null);
        Outcome bind = ThirdLogins.bind(game, LoginEntryType.FACEBOOK, ThirdLogins.answerOnGame(game, "Continue"));
        assertNull(bind.error);
        assertTrue(bind.bound);

        // logging in with Facebook later is the backend's union log-in of the same user
        ThirdLogins.logOut(game);
        Outcome login = ThirdLogins.logIn(game, LoginEntryType.FACEBOOK, ThirdLogins.answerOnGame(game, "Continue"));
        assertNull(login.error);
        assertEquals(guest.user.getId(), login.user.getId());

        // a cancel on Facebook's screen
        ThirdLogins.logOut(game);
        Outcome cancelled = ThirdLogins.logIn(game, LoginEntryType.FACEBOOK, ThirdLogins.answerOnGame(game, "Cancel"));
        assertNull(cancelled.user);
        assertEquals(LoginEntryType.FACEBOOK.getType(), cancelled.error.getCode());
    }
}
