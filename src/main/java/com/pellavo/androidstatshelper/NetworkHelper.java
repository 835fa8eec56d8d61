/*
 * Reads this app's UID transmit and receive byte totals from TrafficStats into fields, each only
 * when isFeatureDisabled returns true for its NetworkFlags id.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.net.TrafficStats;

public class NetworkHelper extends FeatureFlags {

    private final String tag = "[Info] NetworkHelper";
    private int uid;
    private long txBytes;
    private long rxBytes;

    public NetworkHelper(Context context) {
        this.uid = android.os.Process.myUid();
    }

    /**
     * @brief clear counters
     */
    public void resetCounters() {
        // Zeroing does not make later reads relative: the next updateTrafficStats overwrites both
        // counters with cumulative totals again.
        txBytes = 0;
        rxBytes = 0;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    /**
     * @brief Fetch traffic stats if needed
     */
    public void updateTrafficStats() {
        try {
            if (isFeatureDisabled(NetworkFlags.txFlag)) {
                txBytes = TrafficStats.getUidTxBytes(uid);
            }
            if (isFeatureDisabled(NetworkFlags.rxFlag)) {
                rxBytes = TrafficStats.getUidRxBytes(uid);
            }
        } catch (Exception e) {
            Logger2.logError(tag, "Exception occurred when fetching network stats.");
            e.printStackTrace();
        }
    }

}
