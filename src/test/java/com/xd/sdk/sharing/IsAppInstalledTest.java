/*
 * Installs packages in two rounds and reads isAppInstalled for types 0 to 11 after each round,
 * then for type 12 once.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertEquals;

import com.epicgames.ue4.GameActivity;
import com.xd.XDGShareUE;

import gamehost.SharePlatforms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine asks whether each platform's app is installed (types 0..11; others are unknown). */
@RunWith(RobolectricTestRunner.class)
public class IsAppInstalledTest {

    @Test
    public void eachPlatformIsInstalledWhenItsAppIs() {
        GameActivity game = SharePlatforms.startSdk();
        // QQ, WeChat, DouYin, Facebook, Line, TapTap and Kuaishou are on the device
        SharePlatforms.install("com.tencent.mobileqq", "com.tencent.mm", "com.ss.android.ugc.aweme",
                "com.facebook.katana", "jp.naver.line.android", "com.taptap", "com.smile.gifmaker");
        // Seven packages leave five types false; the five packages added next make all twelve
        // true.
        assertEquals("[true, true, false, true, false, true, false, true, true, false, false, true]", installed(game));

        SharePlatforms.install("com.sina.weibo", "com.xingin.xhs", "com.twitter.android",
                "com.zhiliaoapp.musically", "com.instagram.android");
        assertEquals("[true, true, true, true, true, true, true, true, true, true, true, true]", installed(game));
        // Type 12 is outside the known range and answers false even with every package installed.
        assertEquals(false, XDGShareUE.isAppInstalled(game, 12));
    }

    private static String installed(GameActivity game) {
        StringBuilder answers = new StringBuilder("[");
        for (int type = 0; type < 12; type++) {
            // Putting ", " before every type except 0 matches the format of List.toString, so the
            // result compares as one string.
            answers.append(type == 0 ? "" : ", ").append(XDGShareUE.isAppInstalled(game, type));
        }
        return answers.append("]").toString();
    }
}
