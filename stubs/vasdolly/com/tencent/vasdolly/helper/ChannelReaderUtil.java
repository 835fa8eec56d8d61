// Stand-in for Tencent VasDolly's channel reader (com.tencent.vasdolly.helper): reads the channel that
// the installed APK carries in its APK Signing Block, under the id CHANNEL_BLOCK_ID of this stand-in.
// An APK without such an entry, or one that cannot be read (as under Robolectric, where there is no
// channel-packed APK), gives null.
package com.tencent.vasdolly.helper;

import android.content.Context;

import standin.apkchannel.SigningBlock;

public class ChannelReaderUtil {
    static final int CHANNEL_BLOCK_ID = 0x76646c79; // "vdly"

    public static String getChannel(Context context) {
        return SigningBlock.value(context, CHANNEL_BLOCK_ID);
    }
}
