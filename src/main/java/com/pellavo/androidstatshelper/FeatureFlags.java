/*
 * Holds a 64-bit mask; isFeatureDisabled(n) is true when bit n is clear, e.g. mask 5 gives true
 * only for bit 1 among 0 to 2.
 */
package com.pellavo.androidstatshelper;

public class FeatureFlags {
    private long flags = 0x0;

    public boolean isFeatureDisabled(int feature) {
        return 0 == (flags & (0x1L << feature));
    }

    public void setFeatures(long features) {
        flags = features;
    }
}
