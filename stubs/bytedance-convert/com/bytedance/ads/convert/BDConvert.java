// Stand-in for ByteDance's ads convert SDK (com.bytedance.ads.convert): checks the context given at
// init. The click id of an install is found by the vendor's servers matching the ad click; a local
// run has none, so getClickId answers null.
package com.bytedance.ads.convert;

import android.content.Context;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("BDConvert init: context is null");
        }
    }

    public static String getClickId(Context context) {
        // No ad click has been matched to this install in a local run, before or after init.
        return null;
    }
}
