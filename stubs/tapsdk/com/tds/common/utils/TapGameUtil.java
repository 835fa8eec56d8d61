// Stand-in for the maker's client SDK (v3) helper: whether a TapTap app is installed.
package com.tds.common.utils;

import android.content.Context;

import com.taptap.sdk.kit.internal.TapAppClient;

public final class TapGameUtil {

    private TapGameUtil() {
    }

    public static boolean isTapTapInstalled(Context context) {
        return TapAppClient.installedPackage(context) != null;
    }
}
