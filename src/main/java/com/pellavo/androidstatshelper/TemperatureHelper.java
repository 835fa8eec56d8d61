/*
 * Tracks battery temperature, CPU temperature and thermal status. findCpuTempPath scans sysfs
 * thermal zones and stores the chosen temp file in cpuTempPath. updateTemperatures then reads the
 * sticky battery broadcast, that file and, on Q and later, the thermal status into the fields that
 * the getters return. The CPU temperature stays 0 until findCpuTempPath has found a zone, and the
 * battery and CPU steps run only when isFeatureDisabled returns true for their flag.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

public class TemperatureHelper extends FeatureFlags {

    private final String tag = "[Info] TemperatureHelper";
    private final PowerManager powerManager;
    private Intent batteryIntent;
    private int thermalStatus = 0;
    private final IntentFilter batteryFilter;
    private float batteryTemperature;
    private float cpuTemperature;
    /**
     * Empty until findCpuTempPath finds a zone, and readCpuTemperature treats empty as "no
     * sensor". The AtomicReference makes a path set on one thread visible to readers on another.
     */
    private AtomicReference<String> cpuTempPath = new AtomicReference<>("");
    Context context;
    /**
     * Zone indexes 0 to 255 are probed under each directory pattern.
     */
    final int maxZoneIndex = 256;
    String[] zonePatterns = new String[]{
            "/sys/class/thermal/thermal_zone%d",
            "/sys/devices/virtual/thermal/thermal_zone%d"
    };

    public TemperatureHelper(Context context) {
        this.context = context;
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * @param temp checks if temperate cannot be unreal
     * @return true if temperature is within [-30.0; 250.0]
     */
    private boolean isValidTemperature(float temp) {
        return temp >= -30.0f && temp <= 250.0f;
    }

    /**
     * @return Float value of CPU temperature
     */
    private float readCpuTemperature() {
        try {
            final String cpuPath = cpuTempPath.get();
            if (!cpuPath.isEmpty()) {
                //Read the temperature from the sensor
                final RandomAccessFile reader = new RandomAccessFile(cpuPath, "r");
                final String load;
                try {
                    load = reader.readLine();
                } finally {
                    reader.close();
                }
                // The raw value is tried unscaled, then times 0.1, then times 0.001, and the first
                // result in range wins: 45000 gives 45.0, and so does 450. Because the unscaled
                // check comes first, a raw 200 returns 200.0. An empty path, an unreadable file or
                // no in-range scale gives 0.0.
                final float temp = Float.parseFloat(load);
                if (isValidTemperature(temp)) return temp;
                if (isValidTemperature(temp * 0.1f)) {
                    return temp * 0.1f;
                }
                if (isValidTemperature(temp * 0.001f)) {
                    return temp * 0.001f;
                }
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "Cannot read cpu temperature at path: " + cpuTempPath);
            return 0.0f;
        }
        return 0.0f;
    }

    public float getBatteryTemperature() {
        return batteryTemperature;
    }

    public float getCpuTemperature() {
        return cpuTemperature;
    }

    /**
     * Looks for the thermal zone whose type names the CPU (or else the SoC)
     * and remembers its temperature file.
     */
    public void findCpuTempPath() {

        try {
            // The first pass over both patterns accepts a type starting with "cpu" or
            // "tsens_tz_sensor". The second pass, which accepts "soc", runs only if the first
            // finds nothing, so a CPU zone always beats an SoC zone. The first match stores zone +
            // "/temp" and returns.
            for (final String pattern : zonePatterns) {
                for (int i = 0; i < maxZoneIndex; ++i) {
                    String zone = String.format(pattern, i);
                    final String file_type = zone + "/type";
                    // Missing indexes are skipped rather than ending the scan, so gaps in zone
                    // numbering are tolerated.
                    if (!new File(file_type).exists()) continue;
                    try {
                        String load;
                        try (RandomAccessFile reader = new RandomAccessFile(file_type, "r")) {
                            load = reader.readLine();
                        }
                        // An empty type file yields a null line; the resulting exception is logged
                        // and the scan moves to the next zone.
                        if (load.toLowerCase().startsWith("cpu") || load.toLowerCase().startsWith("tsens_tz_sensor")) {
                            cpuTempPath.set(zone + "/temp");
                            return;
                        }
                    } catch (Exception e) {
                        Logger2.logInfo(tag, "CPU Temperature Exception Detail:" + e.toString());
                    }
                }
            }
            for (final String pattern : zonePatterns) {
                for (int i = 0; i < maxZoneIndex; ++i) {
                    final String zone = String.format(pattern, i);
                    final String file_type = zone + "/type";
                    if (!new File(file_type).exists()) continue;
                    try {
                        final String load;
                        try (RandomAccessFile reader = new RandomAccessFile(file_type, "r")) {
                            load = reader.readLine();
                        }

                        if (load.toLowerCase().startsWith("soc")) {
                            cpuTempPath.set(zone + "/temp");
                            return;
                        }
                    } catch (Exception e) {
                        Logger2.logInfo(tag, "CPU Temperature Exception Detail:" + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, e.getMessage());
        } finally {
            Logger2.logInfo(tag, "Finally, CPU Temperature Path: " + cpuTempPath);
        }
        return;
    }

    public int getThermalStatus() {
        return thermalStatus;
    }

    /**
     * @brief Fetch battery and cpu temperature
     */
    public void updateTemperatures() {
        try {
            // Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
            // without subscribing. If that intent is null and the battery flag is set, the
            // exception also skips the CPU and thermal steps.
            batteryIntent = context.getApplicationContext().registerReceiver(null, batteryFilter);
            if (isFeatureDisabled(TemperatureFlags.batteryFlag)) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5; a
                // missing extra gives -0.1.
                batteryTemperature = (float) (batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)) / 10;
            }
            if (isFeatureDisabled(TemperatureFlags.cpuFlag)) {
                cpuTemperature = readCpuTemperature();
            }

            if (powerManager != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Adding 1 shifts THERMAL_STATUS_NONE (0) to 1, so 0 remains only on devices
                    // below Q, where this field is never set.
                    thermalStatus = powerManager.getCurrentThermalStatus() + 1;
                }
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "Cannot get battery temperature");
        }
    }
}
