package com.xd.sdk.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.xd.sdk.common.R;
import com.xd.sdk.common.utils.CurrentSessionDataManager;

import gamehost.GameHost;

import kotlin.Result;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CaptchaDialogFragmentTest {

    private static final String TAG = "CaptchaDialogFragment";

    @Test
    public void theCaptchaPageAnswersThroughTheBridge() throws Exception {
        GameActivity game = Screens.startInitialisedGame();
        // the listener gets Result<String> unboxed: the ticket itself, or a Result.Failure
        List<Object> results = new CopyOnWriteArrayList<>();

        // the OTP login asks for a captcha: the page of its scene is loaded from the LOGIN host
        DialogFragment captcha = show(game, results);
        WebView web = captcha.getDialog().findViewById(R.id.web_container);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(GameHost.backend().baseUrl() + "/captcha", page.buildUpon().clearQuery().build().toString());
        assertEquals("send_code", page.getQueryParameter("scene"));
        assertEquals(GameHost.CLIENT_ID, page.getQueryParameter("clientId"));
        assertEquals(CurrentSessionDataManager.getInstance().getGuestUniqueID(), page.getQueryParameter("deviceId"));
        assertNotNull(GameHost.dialog(game, "LoadingDialog"));
        View close = captcha.getDialog().findViewById(R.id.iv_close);
        assertEquals(View.GONE, close.getVisibility());

        Screens.pageCalls(web, "xd_android", "methodInvoke", "{\"name\":\"action_loaded\"}");
        GameHost.waitUntil("the loading to close", () -> GameHost.dialog(game, "LoadingDialog") == null);

        // the page shows its close button, then hides it for a while
        Screens.pageCalls(web, "xd_android", "methodInvoke", "{\"name\":\"action_handleCloseButton\",\"data\":{\"isShow\":true}}");
        GameHost.waitUntil("the close button", () -> close.getVisibility() == View.VISIBLE);
        Screens.pageCalls(web, "xd_android", "methodInvoke",
                "{\"name\":\"action_handleCloseButton\",\"data\":{\"isShow\":false,\"duration\":300}}");
        GameHost.waitUntil("the close button to hide", () -> close.getVisibility() == View.GONE);
        GameHost.waitUntil("the close button after 300 ms", () -> close.getVisibility() == View.VISIBLE);

        // the page fails to load: the retry view replaces it, and a tap loads the captcha again
        View error = captcha.getDialog().findViewById(R.id.ll_error_view);
        Screens.pageFailsToLoad(web);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        error.performClick();
        GameHost.waitUntil("the loading", () -> GameHost.dialog(game, "LoadingDialog") != null);
        assertEquals(page.toString(), shadowOf(web).getLastLoadedUrl());
        Screens.pageCalls(web, "xd_android", "methodInvoke", "{\"name\":\"action_loaded\"}");
        GameHost.waitUntil("the retry view to hide", () -> error.getVisibility() == View.GONE);

        // the player solves it: the listener gets the ticket and the dialog closes
        Screens.pageCalls(web, "xd_android", "methodInvoke", "{\"name\":\"action_captchaSuccess\",\"data\":\"ticket-1\"}");
        GameHost.waitUntil("the captcha to close", () -> GameHost.dialog(game, TAG) == null);
        assertEquals(List.of("ticket-1"), results);

        // a second captcha: the page asks to close, the listener hears of a cancellation
        DialogFragment second = show(game, results);
        WebView secondWeb = second.getDialog().findViewById(R.id.web_container);
        Screens.pageCalls(secondWeb, "xd_android", "methodInvoke", "{\"name\":\"action_close\"}");
        GameHost.waitUntil("the captcha to close", () -> GameHost.dialog(game, TAG) == null);
        assertEquals(2, results.size());
        assertTrue(((Result.Failure) results.get(1)).exception instanceof CancellationException);

        // a third: the player taps the close button before the page has loaded; the listener hears
        // of a cancellation and the captcha's loading closes with it
        DialogFragment third = show(game, results);
        Screens.pageCalls(third.getDialog().findViewById(R.id.web_container), "xd_android", "methodInvoke",
                "{\"name\":\"action_handleCloseButton\",\"data\":{\"isShow\":true}}");
        View thirdClose = third.getDialog().findViewById(R.id.iv_close);
        GameHost.waitUntil("the close button", () -> thirdClose.getVisibility() == View.VISIBLE);
        thirdClose.performClick();
        GameHost.waitUntil("the captcha to close", () -> GameHost.dialog(game, TAG) == null);
        assertEquals(3, results.size());
        assertTrue(((Result.Failure) results.get(2)).exception instanceof CancellationException);
        ShadowLooper.idleMainLooper();
        assertNull(GameHost.dialog(game, "LoadingDialog"));
    }

    private static DialogFragment show(GameActivity game, List<Object> results) {
        CaptchaDialogFragment.Companion.newInstance("send_code", results::add).show(game.getFragmentManager(), TAG);
        GameHost.waitUntil("the captcha", () -> GameHost.dialog(game, TAG) != null);
        return GameHost.dialog(game, TAG);
    }
}
