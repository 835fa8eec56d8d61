/*
 * Samples battery state on demand. refreshStats reads the sticky ACTION_BATTERY_CHANGED intent and
 * the BatteryManager service, then caches level, current, power and status in fields. The getters
 * return those cached values until the next refresh. FeatureFlags bits decide which values are
 * refreshed, and a value whose step is skipped keeps its previous number, which starts at 0.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryHelper extends FeatureFlags {
    /**
     * Example: 3850 becomes 3.85, while 4 stays 4.0.
     */
    public static float toVolts(int value) {
        // Values above 1000 are taken as millivolts
        return (value > 1e3f) ? (value / 1e3f) : value;
    }

    private float level;
    private int chargeCounter;
    private float power;
    private int status;

    public int getChargeCounter() {
        return chargeCounter;
    }

    public float getPower() {
        return power;
    }

    public float getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    private BatteryManager batteryManager;
    private final String tag = "[Info] BatteryHelper";
    private final Context context;

    private final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private Intent batteryIntent;

    public BatteryHelper(Context context) {
        this.context = context;
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    public void refreshStats() {

        try {
            // With a null receiver this returns the current sticky intent and registers nothing.
            // If that intent is null, the next read throws into the catch below and every field
            // keeps its old value.
            batteryIntent = context.getApplicationContext().registerReceiver(null, filter);

            if (isFeatureDisabled(BatteryFeature.level)) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Gives a percent of full scale, e.g. level 45 with scale 100 gives 45.0.
                this.level = (float) level / (float) scale * 100.0f;
            }

            // Stores BATTERY_PROPERTY_CURRENT_NOW in chargeCounter. getIntProperty yields
            // Integer.MIN_VALUE when the property is unsupported, and the power step checks for
            // that.
            if (isFeatureDisabled(BatteryFeature.electricity))
                this.chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

            if (isFeatureDisabled(BatteryFeature.power)) {
                int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                // A missing voltage (-1) or an unsupported current (Integer.MIN_VALUE) stores the
                // same fixed negative value instead of a product.
                if (voltage != -1) {
                    // Must come after the current step, because it multiplies whatever
                    // chargeCounter holds; if that step was skipped, that is the last stored
                    // value.
                    if (this.chargeCounter != Integer.MIN_VALUE) {
                        this.power = this.chargeCounter * toVolts(voltage);
                    } else {
                        this.power = -9223372036854775808.0f;
                    }
                } else {
                    this.power = -9223372036854775808.0f;
                }
            }

            // Status is read on every refresh, whatever the flags.
            status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        } catch (Exception e) {
            Logger2.logDebug(tag, "Exception occurred when fetching battery stats: " + e.toString());
        }
    }
}
