/*
 * One Robolectric test runs the XDPerfBridge lifecycle and reads each helper in turn. It checks
 * that the CPU helper exists only after Initialize, and that enabling one metric's bit leaves the
 * others disabled. It also checks that a refused key records only the Init call, so Begin and End
 * report nothing. Finally, the device, CPU, memory, battery, network, temperature and GPU helpers
 * read values that the test either set itself or can predict on the emulated device.
 */
package com.pellavo.androidstatshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import gamehost.GameHost;
import gamehost.ShadowXDPerfBridge;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerfStatsTest {

    @Test
    public void theSamplerStopsAtTheRefusedKeyAndTheHelpersRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(XDPerfBridge.GetCPUHelper());
        XDPerfBridge.Initialize(app);
        CPUHelper cpu = XDPerfBridge.GetCPUHelper();
        assertNotNull(cpu);

        // a set bit switches that metric off
        assertTrue(cpu.isFeatureDisabled(ProbeFlags.first));
        // Only the first metric's bit is passed, so the second metric stays disabled.
        XDPerfBridge.StatsHelper_FeatureEnable(1L << ProbeFlags.first, 0, 0, 0, 0, 0, 0);
        assertFalse(cpu.isFeatureDisabled(ProbeFlags.first));
        assertTrue(cpu.isFeatureDisabled(ProbeFlags.second));

        // the library refuses the key: nothing is reported and a session does not start
        XDPerfBridge.StatsHelper_Init("uid-1", "app-key", "project-9", "Vulkan", app.getFilesDir().getPath());
        // Init checks the key off the test thread, so the test polls until the shadow has recorded
        // a call.
        GameHost.waitUntil("the key check", () -> !ShadowXDPerfBridge.CALLS.isEmpty());
        XDPerfBridge.StatsHelper_Begin("session-app");
        XDPerfBridge.StatsHelper_End();
        // The pause gives Begin and End time to record a call if they were going to. The assertion
        // below then shows that only Init was recorded.
        Thread.sleep(200);
        // Init reports the key, the project, the package com.xd.sdk, and the device brand and
        // model, joined by spaces.
        assertEquals(List.of("Init app-key project-9 com.xd.sdk " + android.os.Build.BRAND + " " + android.os.Build.MODEL),
                ShadowXDPerfBridge.CALLS);

        // what the helpers read on this device
        DeviceInfoHelper device = new DeviceInfoHelper(app);
        assertTrue(device.getGuid().startsWith("v1-"));
        // The id is stable: a second helper reads the same value.
        assertEquals(device.getGuid(), new DeviceInfoHelper(app).getGuid());
        cpu.updateStats();
        // The helper reads one current frequency for each available processor.
        assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getCurFreqs().length);
        MemoryHelper memory = XDPerfBridge.GetMemoryHelper();
        memory.updateProcessMemory();
        assertTrue(memory.getTotalRamMb() > 0);
        // A sticky broadcast stays available, so the BatteryHelper built next can read it without
        // a receiver having been registered first.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
        BatteryHelper battery = new BatteryHelper(app);
        battery.refreshStats();
        // A level of 40 on a scale of 100 gives 40.
        assertEquals(40f, battery.getLevel(), 0f);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, battery.getStatus());
        NetworkHelper network = XDPerfBridge.GetNetworkHelper();
        network.updateTrafficStats();
        // the Robolectric device has no traffic counters
        assertEquals(android.net.TrafficStats.UNSUPPORTED, network.getTxBytes());
        TemperatureHelper temperature = new TemperatureHelper(app);
        temperature.updateTemperatures();
        // The battery reports temperature in tenths of a degree, so 315 gives 31.5.
        assertEquals(31.5f, temperature.getBatteryTemperature(), 0.01f);
        GpuHelper gpu = new GpuHelper(app);
        gpu.loadGpuInfo();
        // nor a GL driver: the GPU strings stay empty
        assertEquals("", gpu.getGpuModel());
    }
}
