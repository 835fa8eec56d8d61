/*
 * Samples CPU frequencies and CPU usage for the app's own process. The constructor counts cores,
 * sizes the frequency arrays, reads max and current frequencies from sysfs and primes the tick
 * baseline. updateStats then refreshes current frequencies and usage according to FeatureFlags
 * bits. Usage comes first from tick deltas in /proc/<pid>/stat over elapsed real time, and only
 * when that is about zero from a ps call run through CommandRunner. The prev* fields carry
 * baselines between calls, so each result depends on the previous call.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Pattern;

public class CPUHelper extends FeatureFlags {
    Context context;

    /**
     * Baselines for the ps-based measure, both in seconds; zero means no sample yet.
     */
    float prevProcessTime = 0;
    float prevElapsedTime = 0;
    float processUsage = 0;
    /**
     * Baselines and cached result for the /proc stat measure: ticks, uptime in seconds, and the
     * last computed rate.
     */
    float prevTotalTicks = 0;
    float prevUptime = 0;
    float lastSystemUsage = 0;
    long clockTicks = 0;
    /**
     * Returned by readFreqKhz for missing or non-positive readings.
     */
    int defaultFreq = -1;

    float cpuUsage;

    /**
     * One slot per core from countCpuCores; readCurFreqs updates curFreqs in place.
     */
    float[] curFreqs;
    float[] maxFreqs;

    int cpuCount;

    private final String tag = "[Info] CPUHelper";

    public CPUHelper(Context context) {
        this.context = context;
        // Clock ticks per second from sysconf; calcSystemUsage only tests it for zero.
        clockTicks = Os.sysconf(OsConstants._SC_CLK_TCK);
        cpuCount = countCpuCores();
        curFreqs = new float[cpuCount];
        maxFreqs = new float[cpuCount];
        readMaxFreqs();
        readCurFreqs();
        // Primes prevTotalTicks and prevUptime, so the first updateStats measures from
        // construction time.
        calcSystemUsage();
    }

    private float[] readProcessTimes() {
        int pid = android.os.Process.myPid();
        // Asks ps for this pid's consumed CPU time and elapsed time. CommandRunner keeps at most
        // two lines: the header and one row.
        String res = new CommandRunner(String.format(Locale.ENGLISH, "ps -p %d -o TIME+,etime", pid)).execute();
        String[] psRes = res.split("\n");
        if (psRes.length != 2)
            return null;

        // The data row must split into exactly two whitespace-separated fields, otherwise null is
        // returned.
        psRes = psRes[1].trim().split("\\s+");
        if (psRes.length != 2)
            return null;

        String sConsumedTime = psRes[0].trim(), sElapsedTime = psRes[1].trim();
        float[] ret = new float[]{parseProcessTime(sConsumedTime), parseProcessTime(sElapsedTime)};
        Logger2.logInfo(tag, "Consumed time: " + Float.toString(ret[0]));
        Logger2.logInfo(tag, "Elapsed time: " + Float.toString(ret[1]));
        return ret;
    }

    private float calcProcessUsage() {
        float[] cpuTimes = readProcessTimes();
        if (cpuTimes == null || cpuTimes.length != 2)
            return 0;

        // The first successful sample only stores baselines and reports 0.
        if (prevProcessTime == 0 || prevElapsedTime == 0) {
            prevProcessTime = cpuTimes[0];
            prevElapsedTime = cpuTimes[1];
            return 0;
        }
        // ps elapsed time is counted in whole seconds, so an unchanged value is moved forward by
        // one record interval (500 ms gives 0.5 s). This avoids dividing by zero, and the moved
        // value becomes the new baseline.
        if (cpuTimes[1] == prevElapsedTime)
            cpuTimes[1] += (float)XDPerfBridge.RECORD_DATA_INTERVAL / 1000;
        // Example: CPU time 10.0 to 10.2 s over elapsed 100 to 101 s gives 20.0 percent of one
        // core; updateStats then divides by the core count.
        processUsage = (cpuTimes[0] - prevProcessTime) / (cpuTimes[1] - prevElapsedTime) * 100;
        prevProcessTime = cpuTimes[0];
        prevElapsedTime = cpuTimes[1];
        return processUsage;
    }

    private float[] readCurFreqs() {
        try {
            for (int index = 0; index < cpuCount; index++) {
                String path = "/sys/devices/system/cpu/" + "cpu" + index + "/cpufreq/";
                int freq = readFreqKhz(path + "scaling_cur_freq");
                // A failed read returns -1 and leaves the slot at its last value, which is 0
                // before any success.
                if (freq > 0)
                    curFreqs[index] = freq;
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "GetCPUsCurFreq: cannot get cpu current frequency with Error" + e.getMessage());
        }
        return curFreqs;
    }

    private float[] readMaxFreqs() {
        try {
            for (int index = 0; index < cpuCount; index++) {
                String path = "/sys/devices/system/cpu/" + "cpu" + index + "/cpufreq/";
                maxFreqs[index] = readFreqKhz(path + "scaling_max_freq");
                // The -1 test relies on defaultFreq being -1; when scaling_max_freq gives nothing,
                // cpuinfo_max_freq is read instead.
                if (maxFreqs[index] == -1) {
                    maxFreqs[index] = readFreqKhz(path + "cpuinfo_max_freq");
                }
            }
        } catch (Exception e) {
            Logger2.logInfo(tag, "GetCPUsMaxFreq: cannot get cpu max frequency with Error" + e.getMessage());
        }
        return maxFreqs;
    }

    private int readFreqKhz(String path) {
        int freq;
        String line;
        try {
            try (RandomAccessFile reader = new RandomAccessFile(path, "r")) {
                line = reader.readLine();
            }
            freq = Integer.parseInt(line);
            // Uses integer division by 1024, e.g. 1804800 becomes 1762. An empty or non-numeric
            // first line throws NumberFormatException, which is not caught here; it ends the
            // caller's loop in the caller's own catch.
            freq /= 1024;
            return freq > 0 ? freq : defaultFreq;
        } catch (IOException e) {
            Logger2.logInfo(tag,"Cannot read cpu freq at path: " + path);
            Logger2.logDebug(tag,e.getMessage());
        }
        return defaultFreq;
    }

    private float[] readCpuStat() {
        String statPath = "/proc/" + android.os.Process.myPid() + "/stat";
        File statFile = new File(statPath);
        // A missing stat file gives null, and calcSystemUsage then returns 0.
        if (statFile.exists() == false)
            return null;

        float[] cpuTotal = new float[2];
        try {
            String statContent;
            try (RandomAccessFile reader = new RandomAccessFile(statPath, "r")) {
                statContent = reader.readLine();
            }
            String[] stats = statContent.split(" ");
            // Fewer than 50 space-separated fields is treated as unreadable.
            if (stats.length < 50)
                return null;

            // utime + stime + cutime + cstime
            cpuTotal[0] = Long.parseLong(stats[13])
                    + Long.parseLong(stats[14])
                    + Long.parseLong(stats[15])
                    + Long.parseLong(stats[16]);
            // Index 21 is the process start time in ticks; calcSystemUsage reads only index 0.
            cpuTotal[1] = Float.parseFloat(stats[21]);
        }catch (Exception e) {
            Logger2.logInfo(tag,"Cannot read cpu usage at path: " + statPath);
            Logger2.logDebug(tag, e.toString());
            return null;
        }
        return cpuTotal;
    }

    private float calcSystemUsage() {
        float[] cpuTotal = readCpuStat();
        // Returns 0 without touching the baselines when ticks cannot be read or sysconf gave 0.
        if (clockTicks == 0 || cpuTotal == null || cpuTotal.length != 2)
            return 0;

        float totalTicks = cpuTotal[0];
        float upTime = (float) SystemClock.elapsedRealtime() / 1000f;
        float timeInterval = upTime - prevUptime;
        // Samples less than one second apart return the cached rate and keep the old baselines, so
        // the next sample spans the whole gap.
        if (timeInterval < 1f)
            return lastSystemUsage;

        // The rate is in ticks per second, e.g. 500 to 650 ticks over 1.5 s gives 100.
        lastSystemUsage = (totalTicks - prevTotalTicks) / timeInterval;
        prevTotalTicks = totalTicks;
        prevUptime = upTime;
        return lastSystemUsage;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    private int countCpuCores() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            // Take the larger of the listed cpu devices and the processors reported by the runtime
            int numProcessors = Runtime.getRuntime().availableProcessors();
            // A null listing from listFiles throws NullPointerException here, and the catch turns
            // that into 1.
            numProcessors = Math.max(files.length, numProcessors);
            return numProcessors;
        } catch (Exception e) {
            // Default to return 1 core
            return 1;
        }
    }


    /**
     * Check if this CPU device matches "cpu[0-9]+".
     */
    class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // The whole name must match, so cpu0 and cpu12 pass while cpufreq and cpuidle do not.
            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }
    }



    /**
     * 把"[hh:]mm:ss"格式的时间转成以秒为单位的浮点数
     */
    private float parseProcessTime(String s) {
        // Example: 01:02:03.5 gives 3723.5, 02:03 gives 123, and more than three fields give 0. A
        // field that Float.parseFloat rejects throws NumberFormatException to the caller.
        float ret;
        String[] times = s.split(":");
        if (times.length == 3) {
            ret = Float.parseFloat(times[0]) * 3600 + Float.parseFloat(times[1]) * 60 + Float.parseFloat(times[2]);
        } else if (times.length == 2) {
            ret = Float.parseFloat(times[0]) * 60 + Float.parseFloat(times[1]);
        } else if (times.length == 1) {
            ret = Float.parseFloat(times[0]);
        } else {
            ret = 0;
        }

        return ret;
    }

    // 返回各核心的频率数组
    public float[] getCurFreqs() {
       // Returns the same array that readCurFreqs updates in place, not a copy.
       return this.curFreqs;
    }

    public float getCpuUsage() {
        return cpuUsage;
    }

    public void updateStats() {
        try {
            // A clear bit for ProbeFlags.second means frequencies are refreshed.
            if (isFeatureDisabled(ProbeFlags.second))
                readCurFreqs();

            // The cpuCount test keeps the divisions below from running with zero cores.
            if (cpuCount != 0 && isFeatureDisabled(ProbeFlags.first)) {
                cpuUsage = calcSystemUsage() / cpuCount;
                // A near-zero tick rate switches to the ps measure, which is also divided by the
                // core count.
                if (Math.abs(cpuUsage) < 0.000001) {
                    cpuUsage = calcProcessUsage() / cpuCount;
                }
            }
        }catch (Exception e){
            Logger2.logInfo(tag,"CPUHelper Exception Detail:" + e.toString());
        }
    }

}
