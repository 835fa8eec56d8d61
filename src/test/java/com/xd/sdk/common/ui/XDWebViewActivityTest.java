/*
 * Checks the full-screen web activity. It opens the given URL under the given title, and when the
 * page fails it swaps in a retry view that reloads on a tap. Back steps through the page history
 * before finishing, and close finishes at once. Each screen is created from the very intent the
 * launch helper started, so the checks cover what the launch puts into it.
 */
package com.xd.sdk.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.R;

import gamehost.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XDWebViewActivityTest {

    @Test
    public void aPageOpensUnderItsTitleAndClosesByBackOrClose() throws Exception {
        GameActivity game = Screens.startInitialisedGame();
        String terms = GameHost.backend().baseUrl() + "/pages/terms";

        // the OTP login opens the terms: the screen shows them under the given title
        Activity screen = open(game, terms, "Terms of Service");
        WebView web = screen.findViewById(R.id.web_container);
        assertEquals("Terms of Service", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());

        // the page fails to load: the retry view shows, and a tap loads the page again
        View error = screen.findViewById(R.id.ll_error_view);
        // The retry view starts hidden, so its showing below comes only from the failed load.
        assertEquals(View.GONE, error.getVisibility());
        Screens.pageFailsToLoad(web);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(terms, shadowOf(web).getLastLoadedUrl());

        // the player follows a link; back returns to the terms, a second back closes the screen
        shadowOf(web).pushEntryToHistory(terms);
        shadowOf(web).pushEntryToHistory(terms + "#section-2");
        screen.findViewById(R.id.iv_back).performClick();
        // The history holds two entries, so the first back only calls goBack once and the screen
        // stays; with none left, the second back finishes it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());

        // close ends the screen whatever the page's history
        Activity again = open(game, terms, "Terms of Service");
        WebView againWeb = again.findViewById(R.id.web_container);
        shadowOf(againWeb).pushEntryToHistory(terms);
        shadowOf(againWeb).pushEntryToHistory(terms + "#section-2");
        again.findViewById(R.id.iv_close).performClick();
        assertTrue(again.isFinishing());
        // Close finishes the screen without calling goBack even though history remains.
        assertEquals(0, shadowOf(againWeb).getGoBackInvocations());
    }

    private static Activity open(GameActivity game, String url, String title) {
        XDWebViewActivity.Companion.launchActivity(game, url, title);
        // Robolectric records the started intent instead of launching it. The test checks its
        // target class and builds the activity from that intent, with setup running create, start
        // and resume.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(XDWebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(XDWebViewActivity.class, started).setup().get();
    }
}
