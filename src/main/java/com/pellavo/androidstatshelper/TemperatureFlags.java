/*
 * Flag ids 1 and 2 that TemperatureHelper checks for battery and CPU readings.
 */
package com.pellavo.androidstatshelper;

class TemperatureFlags {
    public static int batteryFlag = 1;
    public static int cpuFlag = 2;
}
