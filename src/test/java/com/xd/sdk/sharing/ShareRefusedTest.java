/*
 * Checks three ways a share fails before a platform app opens: an engine share before the init
 * reports -4 through nativeOnFailed, and facade shares with a null activity, empty WeChat content
 * or a missing Weibo app report -1, -1 and -3 through the callback.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;
import com.xd.sdk.sharing.callback.XDGShareCallback;
import com.xd.sdk.sharing.impl.sina.WeiboShareParam;
import com.xd.sdk.sharing.impl.wx.WeChatShareParam;

import gamehost.GameHost;
import gamehost.SharePlatforms;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Shares that end before a platform's app opens: before the SDK's init, without content, without the app. */
@RunWith(RobolectricTestRunner.class)
public class ShareRefusedTest {

    @Test
    public void sharesAreRefusedWithTheirReason() {
        GameActivity game = GameHost.startGame();
        // Share id 1 is the id that engineGot looks up the failure under.
        XDGShareUE.share_Line(game, 1, "Join me", null, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(-4, "SDK has not been initialized yet. Please initialize it first."),
                SharePlatforms.engineGot("nativeOnFailed", 1));

        SharePlatforms.initSdk(game);
        List<String> failures = new ArrayList<>();
        // Each outcome is recorded as a string, so the order and the codes of all three shares can
        // be compared in one list.
        XDGShareCallback callback = new XDGShareCallback() {
            @Override
            public void onSuccess() {
                failures.add("success");
            }

            @Override
            public void onCancel() {
                failures.add("cancel");
            }

            @Override
            public void onFailed(int code, String message) {
                failures.add(code + " " + message);
            }
        };
        // The content is valid, so only the null activity causes this -1 failure.
        XDGSharing.share(null, WeChatShareParam.newBuilder().setContentText("Hi").build(), callback);
        XDGSharing.share(game, WeChatShareParam.newBuilder().build(), callback);
        SharePlatforms.shareActivity();
        // Weibo's package was never installed, which gives the -3 failure.
        XDGSharing.share(game, WeiboShareParam.newBuilder().setContentText("Hi").build(), callback);
        SharePlatforms.shareActivity();
        assertEquals(List.of("-1 share param: activity can't be null", "-1 WeChat share param is empty",
                "-3 Weibo is not installed"), failures);
    }
}
