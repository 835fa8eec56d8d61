/*
 * Singleton bridge between the app and the native library "xdperf". It owns one helper per metric,
 * samples them on two background threads and forwards readings through JNI calls. Initialize
 * builds the instance and starts both threads. StatsHelper_Init runs native Init on a new thread
 * and, on success, reports device data and sets isVerify, which lets the loops work.
 * StatsHelper_Begin and StatsHelper_End toggle isTracking under a lock. Tracking gives a full 500
 * ms record cycle; otherwise memory, battery and temperature are refreshed every fifth 100 ms
 * pass. Masks from StatsHelper_FeatureEnable choose which readings are collected and posted.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XDPerfBridge {
    // JNI methods

    private static native boolean Init(String appID, String appKey, String appName, String buildDisplay);

    /**
     * Called once from StatsHelper_Init after Init succeeds, with the GPU model that PreReportData
     * loaded.
     */
    private static native void PostInit(String uid, String outputPath, String gpuVersion, String backend, String androidSDKVer, String deviceID);

    /**
     * Only _PostFrame calls this native.
     */
    @Deprecated
    private native static void PostFrame(float deltaTime);

    private static native void PostCPUUsage(float usage);

    private static native void PostGPUTime(float time);

    private static native void PostCPUTemperature(float temp);

    private static native void PostCPUFrequencies(float[] frequencies);

    private static native void PostBattery(float level);

    private static native void PostBatteryTemperature(float temp);

    private static native void PostBatteryElectricity(float electricity);

    private static native void PostBatteryPower(float power);

    private static native void PostBatteryStatus(int status);

    private static native void PostThermalStatus(int status);

    public static native void PostScreenShot(long timestamp, String path);

    private static native void PostJavaPss(float pss);

    private static native void PostPss(float pss);

    private static native void PostUss(float uss);

    private static native void PostRss(float rss);

    private static native void PostSwappedMemory(float swappedMemorySize);

    private static native void PostGCCollectCount(byte gcCount);

    private static native void PostSecondStats();

    private static native void ReportArea(String area);

    private static native void ReportCpuInfo(String cpuAbi, float[] cpuMaxFreq);

    private static native void ReportGpuInfoFromOs(String gpuVendor);

    private static native void ReportDeviceInfo(String buildBrand, String buildModel, String deviceName, String androidVersion, String apiVersion);

    private static native void ReportDeviceMemory(float ramSize, float storageSize, float availableStorageSize);

    private static native void ReportNetworkProvider(String providerName);

    private static native void ReportNetworkType(String net_type);

    private static native void ReportRom(String buildDispaly);

    private static native void ReportPackageInfo(String versionName, String versionCode);

    private static native void ReportUuid(String uuid);

    private static native void ReportUpTime(long times);

    private static native void ReportGuid(String guid);

    private static native void PostNetworkStats(long txBytes, long rxBytes);

    @Deprecated
    private static native void ReportSystemInfo(String buildBoard,
                                                String buildModel,
                                                String processorName,
                                                float ramSize,
                                                float storageSize,
                                                float availableStorageSize,
                                                String androidVersion,
                                                String androidSDKVer,
                                                String productId,
                                                float[] maxFrequency,
                                                String cpuAbi,
                                                String graphicCardCodeName,
                                                String driverVersion,
                                                float maxGpuFrequency);

    private static native void ReportProcessorName(String processorName);

    private static native void Begin(String appId);

    private static native void End();

    public static native void GetMemInfo(long[] outValue);

    /**
     * Set once by Initialize. While it is still null, every static entry point returns early or
     * returns null.
     */
    private static XDPerfBridge INSTANCE = null;

    private Timer screenCaptureTimer;

    /**
     * Seconds of accumulated frame time between PostData calls in _PostFrame.
     */
    private final float POST_DATA_INTERVAL = 1.0f;

    private CPUHelper cpuHelper;
    private GpuHelper gpuHelper;
    private MemoryHelper memoryHelper;
    private NetworkHelper networkHelper;
    private BatteryHelper batteryHelper;
    private TemperatureHelper temperatureHelper;
    private float elapsedTime;
    /**
     * Network byte counts at the start of a tracking session; both zero means no baseline yet.
     */
    private long originNetworkSendBytes = 0;
    private long originNetworkRecvBytes = 0;
    /**
     * A byte, so more than 127 additions between posts wrap to a negative value.
     */
    private volatile byte gcCount = 0;
    private String TAG = "XDPERF";

    /**
     * Written by the entry points and read by both loop threads.
     */
    private volatile Boolean isTracking;
    /**
     * Set only through SetVerify: from StatsHelper_Init after native Init succeeds, or from
     * ForceQualify.
     */
    private boolean isVerify;

    Context context;

    private DeviceInfoHelper deviceInfoHelper;

    /**
     * While idle, permanent stats are sampled on one pass in this many.
     */
    private final int PERMANENT_RECORD_DATA_INTERVAL = 5;

    /**
     * Pass counter that PermanentCanUpdate uses while idle.
     */
    private int recordDataCount = 0;

    private Thread recordThread;
    private Thread postThread;

    /**
     * Post loop. While verified and tracking it calls PostDataByInterval, which sleeps 50 ms after
     * each post; otherwise it polls every 100 ms. The loop never exits, and an interrupt is only
     * printed.
     */
    private class InternalUpdateRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (XDPerfBridge.this.isVerify && XDPerfBridge.this.isTracking) {
                        PostDataByInterval();
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Record loop. While tracking it takes all samples, posts, then sleeps RECORD_DATA_INTERVAL.
     * While verified but idle it refreshes memory, battery and temperature and posts the untracked
     * subset on the passes PermanentCanUpdate allows.
     */
    private class InternalRecordRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (XDPerfBridge.this.isVerify) {
                        if (XDPerfBridge.this.isTracking) {
                            PermanentRecordDataByInterval();
                            RecordDataByInterval();
                            PostData();
                            Thread.sleep(RECORD_DATA_INTERVAL);
                        } else {
                            if (PermanentCanUpdate()) {
                                PermanentRecordDataByInterval();
                                PostData();
                            }
                            Thread.sleep(100);
                        }
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Options
    public static int RECORD_DATA_INTERVAL = 500;

    /**
     * Serializes StatsHelper_Begin and StatsHelper_End; the sampling threads do not take it.
     */
    private final Lock lock;

    /**
     * Fixed once by the static block; a failed load sets false instead of throwing.
     */
    private static Boolean nativeConnected;

    // Class-level static initializer block
    static {
        // On a load failure the class still initializes, so the entry points can test
        // nativeConnected.
        try {
            System.loadLibrary("xdperf");
            nativeConnected = true;
        } catch (UnsatisfiedLinkError e) {
            Logger2.logDebug("XDPERF", "Failed to load XDPerf native dynamic library.\n" + e);
            nativeConnected = false;
        }
    }

    /**
     * Repeat calls keep the first instance, so later contexts are ignored and no extra threads
     * start.
     */
    @Keep
    public static void Initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new XDPerfBridge(context);
        }
    }

    /**
     * Gives masks to the CPU, memory, temperature, battery and network helpers, each replacing
     * that helper's flags. Before Initialize it does nothing.
     */
    @Keep
    public static void StatsHelper_FeatureEnable(long cpuFeatures, long gpuFeatures, long memoryFeatures, long temperatureFeatures, long batteryFeatures,
                                                 long networkFeatures, long systemFeatures) {

        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge == null) return;

        bridge.cpuHelper.setFeatures(cpuFeatures);
        bridge.memoryHelper.setFeatures(memoryFeatures);
        bridge.temperatureHelper.setFeatures(temperatureFeatures);
        bridge.batteryHelper.setFeatures(batteryFeatures);
        bridge.networkHelper.setFeatures(networkFeatures);

    }

    /**
     * Returns at once without the native library. Otherwise the work runs on a new thread, so
     * native Init does not block the caller, and that thread does nothing if Initialize has not
     * run.
     */
    @Keep
    public static void StatsHelper_Init(String uid, String appKey, String projectId, String graphicApi, String outputPath) {
        if (!nativeConnected) return;

        new Thread() {
            @Override
            public void run() {
                XDPerfBridge instance = XDPerfBridge.getInstance();
                if(instance != null) {
                    boolean result = XDPerfBridge.Init(appKey, projectId, instance.context.getPackageName(), Build.BRAND + " " + Build.MODEL);
                    if(result) {
                        // Must run before PostInit, because it loads the GPU info that getGpuModel
                        // reads.
                        instance.PreReportData();
                        XDPerfBridge.PostInit(uid, outputPath, instance.gpuHelper.getGpuModel(), graphicApi, instance.getAndroidVersion(), instance.getDeviceId());
                        // Setting isVerify here lets both loops start sampling and posting;
                        // ReportData and the CPU temperature path lookup follow.
                        instance.SetVerify(result);
                        instance.ReportData();
                        instance.temperatureHelper.findCpuTempPath();
                    }
                }
            }
        }.start();
    }

    private void PreReportData() {
        gpuHelper.loadGpuInfo();
        XDPerfBridge.ReportDeviceInfo(Build.BRAND, Build.MODEL, deviceInfoHelper.getDeviceName(), getAndroidVersion(), getApiLevelVersion());
    }

    private String getDeviceId() {
        String deviceId = "";
        return deviceId;
    }

    private void SetVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getApiLevelVersion() {
        return "Android SDK " + Build.VERSION.SDK_INT;
    }

    private String getFingerprint() {
        return Build.FINGERPRINT;
    }

    private String getProductName() {
        return Build.PRODUCT;
    }

    private String getHost() {
        return Build.HOST;
    }

    /**
     * Null until Initialize has run.
     */
    public static XDPerfBridge getInstance() {
        return INSTANCE;
    }

    @Deprecated
    public void _PostFrame(float deltaTime) {
        if (!nativeConnected) return;
        if (!isTracking) return;
        PostFrame(deltaTime);
        // Example: frames of 0.6 s and 0.6 s reach 1.2, trigger PostData and keep 0.2 toward the
        // next interval.
        elapsedTime += deltaTime;
        if (elapsedTime >= POST_DATA_INTERVAL) {
            PostData();
            elapsedTime -= POST_DATA_INTERVAL;
        }
    }

    public void AddGCCount() {
        // The same monitor guards the read-and-reset in PostData, so no increment falls between
        // the read and the reset.
        synchronized (this) {
            gcCount += 1;
        }
    }

    // Constructor

    private XDPerfBridge() {
        // Leaves every helper and thread unset; only the lock exists.
        lock = new ReentrantLock();
    }

    private XDPerfBridge(Context appContext) {
        context = appContext;
        // Helpers are built here, so CPUHelper's sysfs and /proc reads run on the thread that
        // calls Initialize.
        deviceInfoHelper = new DeviceInfoHelper(context);
        batteryHelper = new BatteryHelper(context);
        cpuHelper = new CPUHelper(context);
        gpuHelper = new GpuHelper(context);
        memoryHelper = new MemoryHelper(context);
        networkHelper = new NetworkHelper(context);
        temperatureHelper = new TemperatureHelper(context);
        isTracking = false;
        isVerify = false;
        elapsedTime = 0;

        Log.i(TAG, "XDPerfBridge initialized: RELEASE");
        Log.i(TAG, "XDPerfBridge KWSDK Version: 2.0.2");

        lock = new ReentrantLock();

        // Both threads start now, but they only sleep in 100 ms steps until isVerify becomes true.
        recordThread = new Thread(new InternalRecordRunnable());
        recordThread.start();

        postThread = new Thread(new InternalUpdateRunnable());
        postThread.start();
    }

    private void BeginTracking() {
        isTracking = true;
    }

    private void EndTracking() {
        isTracking = false;
    }

    // ***** REPORT DATA *****

    private void ReportData() {
        // One-time static data, sent once after Init succeeds. maxFreqs is the array CPUHelper
        // filled in its constructor.
        ReportPackageInfo(deviceInfoHelper.getVersionName(), deviceInfoHelper.getVersionCode());

        ReportDeviceMemory(memoryHelper.getTotalRamMb(), memoryHelper.getTotalStorageMb(), memoryHelper.getAvailableStorageMb());

        ReportCpuInfo(Build.CPU_ABI, cpuHelper.maxFreqs);

        ReportNetworkType(deviceInfoHelper.getNetworkType());

        ReportNetworkProvider(deviceInfoHelper.getNetworkOperatorName());

        ReportArea(deviceInfoHelper.getCountryCode());

        ReportRom(deviceInfoHelper.getBuildDisplay());

        ReportUpTime(deviceInfoHelper.getBootTime());

        ReportGuid(deviceInfoHelper.getGuid());

        ReportGpuInfoFromOs(gpuHelper.getGpuVendor());
    }

    private void RecordDataByInterval() {
        long deltaTime = System.currentTimeMillis();
        RecordData();
        deltaTime = System.currentTimeMillis() - deltaTime;
    }

    /**
     * Fast-changing stats, refreshed only on tracked passes.
     */
    private void RecordData() {
        // Get CPU info
        cpuHelper.updateStats();

        // Get Network info
        networkHelper.updateTrafficStats();
    }

    /**
     * Trace: the count starts at 0, so successive calls return true, false, false, false, false,
     * true. The count is not reset when tracking starts or stops.
     */
    private Boolean PermanentCanUpdate() {
        Boolean canUPdate = (recordDataCount % PERMANENT_RECORD_DATA_INTERVAL == 0);

        if (canUPdate) {
            recordDataCount = 0;
        }

        recordDataCount += 1;

        return canUPdate;
    }

    private void PermanentRecordDataByInterval() {
        long deltaTime = System.currentTimeMillis();
        PermanentRecordData();
        deltaTime = System.currentTimeMillis() - deltaTime;
    }

    /**
     * Slower stats, refreshed on every tracked pass and on every fifth idle pass.
     */
    private void PermanentRecordData() {
        // Get process memory
        memoryHelper.updateProcessMemory();

        // Get battery stats
        batteryHelper.refreshStats();

        // Get temperature
        temperatureHelper.updateTemperatures();
    }

    /**
     * Battery status, temperatures and thermal status are posted even when not tracking; the
     * remaining values only during tracking.
     */
    private void PostData() {
        // Taken and reset on every post, tracking or not, so GC counts added while idle are dropped.
        byte gc;
        synchronized (this) {
            gc = gcCount;
            gcCount = 0;
        }
        // Post battery & temperature stats
        if (batteryHelper.isFeatureDisabled(BatteryFeature.status))
            PostBatteryStatus(batteryHelper.getStatus());

        if (temperatureHelper.isFeatureDisabled(TemperatureFlags.batteryFlag))
            PostBatteryTemperature(temperatureHelper.getBatteryTemperature());

        if (temperatureHelper.isFeatureDisabled(TemperatureFlags.cpuFlag))
            PostCPUTemperature(temperatureHelper.getCpuTemperature());

        PostThermalStatus(temperatureHelper.getThermalStatus());

        if (isTracking) {
            // Post gc, cpu, battery and network stats
            PostGCCollectCount(gc);

            if (cpuHelper.isFeatureDisabled(ProbeFlags.first))
                PostCPUUsage(cpuHelper.getCpuUsage());

            if (cpuHelper.isFeatureDisabled(ProbeFlags.second))
                PostCPUFrequencies(cpuHelper.getCurFreqs());

            if (batteryHelper.isFeatureDisabled(BatteryFeature.level))
                PostBattery(batteryHelper.getLevel());

            if (batteryHelper.isFeatureDisabled(BatteryFeature.electricity))
                PostBatteryElectricity(batteryHelper.getChargeCounter());

            if (batteryHelper.isFeatureDisabled(BatteryFeature.power))
                PostBatteryPower(batteryHelper.getPower());

            long sendBytes = networkHelper.getTxBytes();
            long recvBytes = networkHelper.getRxBytes();
            // Both origins at zero means no baseline. The first tracked post stores the current
            // counts and reports 0, 0. Later posts report bytes since that baseline, or 0 for a
            // direction whose flag bit is set.
            if ((originNetworkSendBytes == 0) && (originNetworkRecvBytes == 0)) {
                originNetworkSendBytes = sendBytes;
                originNetworkRecvBytes = recvBytes;
                PostNetworkStats(0, 0);
            } else {
                PostNetworkStats(
                    networkHelper.isFeatureDisabled(NetworkFlags.txFlag) ? sendBytes - originNetworkSendBytes : 0,
                    networkHelper.isFeatureDisabled(NetworkFlags.rxFlag) ? recvBytes - originNetworkRecvBytes : 0);
            }
        }
    }

    private void PostDataByInterval() throws InterruptedException {

        if (!nativeConnected) return;

        long deltaTime = System.currentTimeMillis();
        PostSecondStats();
        deltaTime = System.currentTimeMillis() - deltaTime;

        // Paces the post loop at the native call's duration plus 50 ms.
        Thread.sleep(50);
    }

    @Keep
    public static void StatsHelper_Begin(String appId) {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null && bridge.isVerify && !bridge.isTracking) {
            bridge.lock.lock();
            try {
                // Counters and baselines are cleared before isTracking is set, so the record
                // thread's first tracked post takes a fresh network baseline.
                bridge.gcCount = 0;
                bridge.originNetworkSendBytes = 0;
                bridge.originNetworkRecvBytes = 0;
                bridge.networkHelper.resetCounters();
                bridge.BeginTracking();
                // Without the native library, tracking still turns on and the finally block
                // releases the lock.
                if (!nativeConnected) return;
                XDPerfBridge.Begin(appId);
                // Each session gets a new UUID after native Begin.
                XDPerfBridge.ReportUuid(UuidHelper.generateUuid());
            } finally {
                bridge.lock.unlock();
            }
        }
    }

    @Keep
    public static void StatsHelper_End() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null && bridge.isVerify && bridge.isTracking) {
            bridge.lock.lock();
            try {
                // Cleared before native End, so both loops move to their idle paths.
                bridge.EndTracking();
                if (!nativeConnected) return;
                XDPerfBridge.End();
            } finally {
                bridge.lock.unlock();
            }
        }
    }

    /**
     * Sets isVerify without native Init when the Base64-decoded key equals the literal compared
     * below. Base64.decode throws IllegalArgumentException on malformed input.
     */
    public static void ForceQualify(String authKey) {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null) {
            if (new String(Base64.decode(authKey, Base64.DEFAULT)).equals("frontend")) {
                bridge.SetVerify(true);
            }
        }
    }

    /**
     * This and the two getters below return null before Initialize.
     */
    public static CPUHelper GetCPUHelper() {
        XDPerfBridge led = XDPerfBridge.getInstance();
        if (led != null) {
            return led.cpuHelper;
        }
        else {
            return null;
        }
    }

    public static MemoryHelper GetMemoryHelper() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null) {
            return bridge.memoryHelper;
        } else {
            return null;
        }
    }

    public static NetworkHelper GetNetworkHelper() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null) {
            return bridge.networkHelper;
        } else {
            return null;
        }
    }
}
