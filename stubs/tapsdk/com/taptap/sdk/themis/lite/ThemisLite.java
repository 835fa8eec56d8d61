// Stand-in for the maker's device-id SDK (v3): the tdid is made on the device and kept stable (the
// same one the v4 gid service stand-in gives for this client id); it needs the context that the
// bootstrap init kept, and is null without it or without a client id.
package com.taptap.sdk.themis.lite;

import android.content.Context;

import standin.tapsdk.TapStandIn;

public final class ThemisLite {

    private ThemisLite() {
    }

    public static void InitThemis_v3(String clientId, ThemisLiteCallback callback, String extra, long timeoutMillis) {
        if (callback == null) {
            return;
        }
        Context context = TapStandIn.context();
        String tdid = clientId == null || clientId.isEmpty() || context == null
                ? null
                : TapStandIn.stableId("tdid_" + clientId, context);
        callback.tdidCallback(tdid);
    }
}
