/*
 * Reports device RAM, internal storage and this process's memory. Total RAM comes from the first
 * line of /proc/meminfo, with ActivityManager as a fallback; storage comes from StatFs on the data
 * directory. updateProcessMemory refreshes per-process figures in kB into package-visible fields,
 * fetching each group only when isFeatureDisabled, inherited from FeatureFlags, returns true for
 * its flag. The RAM and storage getters return -1 on failure.
 */
package com.pellavo.androidstatshelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MemoryHelper extends FeatureFlags {

    int pid; // own process id
    ActivityManager activityManager;
    ActivityManager.MemoryInfo memoryInfo;
    private final String tag = "[Info] MemoryHelper";
    private Context context;
    private File dataDirectory;
    long privateMemoryKb = 0;
    long pssMemoryKb = 0;
    long graphicsMemoryKb = 0;
    int javaHeapKb = 0;
    long swapPssKb = 0;
    private boolean initialized;
    private MemorySnapshot snapshot = new MemorySnapshot();

    public MemoryHelper(Context context) {
        memoryInfo = new ActivityManager.MemoryInfo();
        this.context = context;
        activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        dataDirectory = Environment.getDataDirectory();
        initialized = false;
        pid = android.os.Process.myPid();
    }

    /**
     * @param flag if true, read Total memory
     * @return Long Memory
     * @brief Fetching /proc/meminfo values
     */
    private long readProcMeminfoKb(Boolean flag) {
        RandomAccessFile reader = null;
        String load = null;
        // One read stops at the first line of /proc/meminfo and three reads stop at the third;
        // only the last line read is parsed, and a missing line gives -1.
        final int mode = flag ? 1 : 3;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            for (int i = 0; i < mode; ++i) {
                load = reader.readLine();
            }
            return parseMemInfoValue(load);
        } catch (IOException ex) {
            Logger2.logInfo(tag, "Error while reading memory info");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                Logger2.logInfo(tag, "Error closing RandomAccessFile");
            }
        }
        return -1;
    }

    private long parseMemInfoValue(String load) {
        if (load == null) {
            return -1;
        }
        load = load.trim();
        // Keeps the text between the colon and the last space, so "MemTotal:    3900000 kB"
        // becomes 3900000. A line with no space after the colon makes substring or parseLong
        // throw; that exception is not an IOException, so it reaches the caller.
        load = load.substring(load.indexOf(":") + 1, load.lastIndexOf(" "));
        return Long.parseLong(load.trim());
    }

    /**
     * Free space in MB. For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes,
     * or 3906.25 MB. The product is taken as a long before the float divisions.
     */
    public float getAvailableStorageMb() {
        try {
            StatFs sfs;
            sfs = new StatFs(dataDirectory.getAbsolutePath());
            long blockSize = sfs.getBlockSizeLong();
            long availableBlocks = sfs.getAvailableBlocksLong();
            return blockSize * availableBlocks / 1024.0f / 1024.0f;
        } catch (Exception e) {
            String getInternalAvailableStorageLabel = "GetInternalAvailableStorage_";
            Logger2.logInfo(tag, getInternalAvailableStorageLabel + ": Can not get internal available space from" + dataDirectory + " with Error:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Same computation, using the total block count instead of the free count.
     */
    public float getTotalStorageMb() {

        try {
            StatFs sfs;
            sfs = new StatFs(dataDirectory.getAbsolutePath());
            long blockSize = sfs.getBlockSizeLong();
            long totalBlocks = sfs.getBlockCountLong();
            return blockSize * totalBlocks / 1024.0f / 1024.0f;
        } catch (Exception e) {
            String getInternalTotalStorageLabel = "GetInternalTotalStorage_";
            Logger2.logInfo(tag, getInternalTotalStorageLabel + ": Can not get internal total space from" + dataDirectory + " with Error:" + e.getMessage());
            return -1;
        }
    }

    /**
     * The meminfo total in kB is divided as a long, so 3,900,000 kB gives 3808.0 rather than
     * 3808.59. ActivityManager, whose totalMem is in bytes, is asked only when that read returns
     * -1. If the meminfo parse throws, the fallback is skipped and -1 is returned.
     */
    public float getTotalRamMb() {
        long ram = -1;
        try {
            ram = readProcMeminfoKb(true);
            if (ram != -1) {
                return ram / 1024;
            } else {
                activityManager.getMemoryInfo(memoryInfo);
                ram = memoryInfo.totalMem;
                return (float) ram / 1024f / 1024f;
            }
        } catch (Exception e) {
            String getTotalRamLabel = "GetTotalRam_";
            Logger2.logInfo(tag, getTotalRamLabel + ": Can not get ram total space from ActivityManager.MemoryInfo with Error:" + e.getMessage());
        }
        return (float) ram;
    }

    /**
     * A five-slot buffer handed to XDPerfBridge.GetMemInfo; getters exist for slots 0, 1, 2 and 4.
     */
    class MemorySnapshot {
        long[] values = new long[5];

        public long getSlot4() {
            return values[4];
        }

        public long getSlot1() {
            return values[1];
        }

        public long getSlot0() {
            return values[0];
        }

        public long getSlot2() {
            return values[2];
        }
    }

    /**
     * Returns at once when isFeatureDisabled is false for all five flags. Otherwise it fetches
     * Debug.MemoryInfo for this pid once and fills each group whose flag tests true. Any exception
     * ends the update silently and leaves the remaining fields unchanged.
     */
    public void updateProcessMemory() {
        try {
            if (!isFeatureDisabled(MemoryFlags.privateMemoryFlag) && !isFeatureDisabled(MemoryFlags.pssMemoryFlag) && !isFeatureDisabled(MemoryFlags.processMemoryFlag) && !isFeatureDisabled(MemoryFlags.swapPssFlag) && !isFeatureDisabled(MemoryFlags.javaHeapFlag)) {
                return;
            }
            final android.os.Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{this.pid});
            if (infos.length <= 0) {
                Logger2.logInfo(tag, "activityManager.getProcessMemoryInfo(int[]): infos.length <= 0");
                return;
            }
            // fetching memory usage (if needed)
            if (isFeatureDisabled(MemoryFlags.privateMemoryFlag) || isFeatureDisabled(MemoryFlags.pssMemoryFlag)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // On Q and later, each of the three totals is a bridge slot plus the
                    // "summary.graphics" stat minus slot 4. For example, slots 100000, 80000,
                    // 60000 and 5000 with graphics 20000 give 115000, 95000 and 75000. When slot 0
                    // is not positive, the fields keep their old values.
                    XDPerfBridge.GetMemInfo(snapshot.values);
                    // A missing graphics stat makes parseLong throw, which also skips the Java
                    // heap and swap steps.
                    long gfx=Long.parseLong(infos[0].getMemoryStat("summary.graphics"));
                    if (snapshot.getSlot0() > 0) {
                        graphicsMemoryKb = snapshot.getSlot0() + gfx - snapshot.getSlot4();
                        pssMemoryKb = snapshot.getSlot1() + gfx - snapshot.getSlot4();
                        privateMemoryKb = snapshot.getSlot2() + gfx - snapshot.getSlot4();
                    }
                } else {
                    // Before Q, private memory is private dirty plus private clean, PSS is the
                    // total PSS, and the graphics field is not touched.
                    privateMemoryKb = infos[0].getTotalPrivateDirty() + infos[0].getTotalPrivateClean();
                    pssMemoryKb = infos[0].getTotalPss();
                }
            }
            if (isFeatureDisabled(MemoryFlags.javaHeapFlag)) {
                final String mem = infos[0].getMemoryStat("summary.java-heap");
                if (mem != null) {
                    javaHeapKb = Integer.parseInt(mem);
                } else {
                    javaHeapKb = 0;
                }
            }
            if (isFeatureDisabled(MemoryFlags.swapPssFlag)) {
                swapPssKb = infos[0].getTotalSwappablePss();
            }
        } catch (Exception e) {
        }
    }
}
