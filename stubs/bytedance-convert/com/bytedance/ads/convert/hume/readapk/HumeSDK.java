// Stand-in for ByteDance's channel reader bundled with the ads convert SDK
// (com.bytedance.ads.convert.hume.readapk): reads the channel, and its extra text, that the installed
// APK carries in its APK Signing Block under this stand-in's ids
// CHANNEL_BLOCK_ID and EXTRA_BLOCK_ID. An APK without such entries, or one that cannot be read (as
// under Robolectric, where there is no channel-packed APK), gives null.
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

import standin.apkchannel.SigningBlock;

public class HumeSDK {
    static final int CHANNEL_BLOCK_ID = 0x68756d65; // "hume"
    static final int EXTRA_BLOCK_ID = 0x68756d78; // "humx"

    public static String getChannel(Context context) {
        return SigningBlock.value(context, CHANNEL_BLOCK_ID);
    }

    public static String getExtra(Context context) {
        return SigningBlock.value(context, EXTRA_BLOCK_ID);
    }
}
