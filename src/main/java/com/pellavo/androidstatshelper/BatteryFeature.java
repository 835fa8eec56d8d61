package com.pellavo.androidstatshelper;

/**
 * Bit numbers of the battery metrics in BatteryHelper's feature flags.
 */
class BatteryFeature {
    public static int level = 1;
    public static int electricity = 2;
    public static int power = 3;
    public static int status = 4;
}
