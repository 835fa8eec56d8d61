// Stand-in for the maker's share SDK (v3) helper: whether a TapTap app is installed.
package com.taptapshare;

import android.content.Context;

import com.taptap.sdk.kit.internal.TapAppClient;

public final class TapTapShareUtil {

    private TapTapShareUtil() {
    }

    public static boolean checkTapTapInstall(Context context) {
        return TapAppClient.installedPackage(context) != null;
    }
}
