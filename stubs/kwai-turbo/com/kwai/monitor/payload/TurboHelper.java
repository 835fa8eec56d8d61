// Stand-in for Kuaishou's ad-monitor channel reader (com.kwai.monitor.payload): reads the channel that
// the installed APK carries in its APK Signing Block, under this stand-in's id CHANNEL_BLOCK_ID. An APK
// without such an entry, or one that cannot be read (as under Robolectric, where there is no
// channel-packed APK), gives null.
package com.kwai.monitor.payload;

import android.content.Context;

import standin.apkchannel.SigningBlock;

public class TurboHelper {
    static final int CHANNEL_BLOCK_ID = 0x6b776169; // "kwai"

    public static String getChannel(Context context) {
        return SigningBlock.value(context, CHANNEL_BLOCK_ID);
    }
}
