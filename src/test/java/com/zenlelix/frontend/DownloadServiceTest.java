/*
 * Runs DownloadService through a whole patch download against pages served by the test backend. A
 * patch-info JSON lists each pak with its size, downloaded size and MD5. An intent gives the
 * service the info file, the URLs, the target folder, the file names and the prompt texts. The
 * service waits while there is no connection, then fetches both files once wifi is back, rewrites
 * the info, shows a finished notification and reports to ShadowGameActivity.REPORTS. A tap on the
 * notification opens the game and stops the service. The same service is then reused for an MD5
 * mismatch and a full-disk case, each checked through its error report.
 */
package com.zenlelix.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.epicgames.ue4.GameActivity;

import gamehost.GameHost;
import gamehost.ShadowGameActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameActivity.class)
public class DownloadServiceTest {

    /**
     * These pipe-separated texts are passed as download_promptinfo; the finished notification is
     * expected to use "All done" as its title.
     */
    private static final String PROMPTS = "Downloading|Checking|All done|Check failed|Paused";

    @Test
    public void thePatchesComeDownCheckedAndTheTapOpensTheGame() throws Exception {
        GameActivity game = GameHost.startGame();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "patches");
        folder.mkdirs();
        // The first content is 12 characters repeated 2000 times, 24,000 in all; the second is 13
        // characters repeated 10 times, 130 in all.
        String first = "first patch ".repeat(2000);
        String second = "second patch ".repeat(10);
        String url1 = serve("p1.pak", first);
        String url2 = serve("p2.pak", second);
        // Both entries start with DownloadedSize 0, and the service is expected to write each
        // file's real downloaded size back into this file.
        File info = patchInfo(folder, "info.json", new JSONArray()
                .put(patch("p1.pak", first, md5(first)))
                .put(patch("p2.pak", second, md5(second))));

        // started without a connection, it waits; once connected both files come down and are checked
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected state is kept here so it can be put back after the offline phase.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Just creating the service must already put it in the foreground, with a notification
        // whose small icon is a real resource id.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        assertNotEquals(0, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        ShadowGameActivity.downloads = service;
        // The URLs and the file names are each space-separated, in the same order as the patches
        // in the info.
        service.startDownload(start(info, url1 + " " + url2, folder, "p1.pak p2.pak"));
        // Three ticks with a condition that never holds let the service run while disconnected;
        // p1.pak must still not exist after them.
        ticks(3, () -> false);
        assertFalse(new File(folder, "p1.pak").exists());
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The loop stops at the report "progress  0/0", which has an empty name between the two
        // spaces, or after 30 ticks.
        ticks(30, () -> ShadowGameActivity.REPORTS.contains("progress  0/0"));
        assertEquals(first, read(new File(folder, "p1.pak")));
        assertEquals(second, read(new File(folder, "p2.pak")));
        // The first file's progress must have reached its full length, reported as 24000/24000.
        assertTrue(ShadowGameActivity.REPORTS.contains("progress p1.pak " + first.length() + "/" + first.length()));
        // Index 1 is p2.pak, and its DownloadedSize in the rewritten info must be 130, the second
        // content's length.
        assertEquals(second.length(), new JSONObject(read(info)).getJSONArray("DownloadingPatches").getJSONObject(1)
                .getLong("DownloadedSize"));
        // Notification id 7 is read back from the notification manager, and its title and text
        // must show that the download is complete.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("All done", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("100%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // its small icon is the game's drawable "icon", which a device needs to show it
        assertTrue(shown.getSmallIcon() != null && shown.getSmallIcon().getResId()
                == app.getResources().getIdentifier("icon", "drawable", app.getPackageName()));
        assertTrue(service.isDownloadFinished());

        // the tap on the notification opens the game and, the download being done, ends the service
        new DownloadClickReceiver().onReceive(app, new Intent("notification_clicked").putExtra("download_package", app.getPackageName()));
        assertEquals("com.xd.sdk.AliasDefault", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowGameActivity.REPORTS.contains("clear"));

        // a file whose MD5 is not the patch info's is deleted and reported
        ShadowGameActivity.REPORTS.clear();
        // "0000" cannot equal any 32-digit MD5, so p3.pak must fail its check after it downloads.
        File badInfo = patchInfo(folder, "bad.json", new JSONArray().put(patch("p3.pak", second, "0000")));
        service.startDownload(start(badInfo, serve("p3.pak", second), folder, "p3.pak"));
        ticks(30, () -> ShadowGameActivity.REPORTS.contains("error Error_Md5"));
        // The notification is cleared before the check and the next case, which reuses the same
        // service.
        service.clearNotification();
        // After the mismatch, no progress report for p3.pak at 0/0 is expected.
        assertFalse(ShadowGameActivity.REPORTS.contains("progress p3.pak 0/0"));

        // a full disk stops the download and tells the game
        ShadowGameActivity.REPORTS.clear();
        File fullInfo = patchInfo(folder, "full.json", new JSONArray().put(patch("full", first, "")));
        // The folder is /dev and the file is the 24,000-character patch; the service is expected
        // to answer with Error_Space_Not_Enough and a "storage" report.
        service.startDownload(start(fullInfo, url1, new File("/dev"), "full"));
        ticks(30, () -> ShadowGameActivity.REPORTS.contains("error Error_Space_Not_Enough"));
        assertTrue(ShadowGameActivity.REPORTS.contains("storage"));
        service.clearNotification();
    }

    /**
     * Builds the start intent the service reads, with the package fixed to com.xd.sdk and the
     * folder path ending in "/".
     */
    private static Intent start(File info, String urls, File folder, String files) {
        return new Intent().putExtra("download_package", "com.xd.sdk").putExtra("download_patchinfo", info.getPath())
                .putExtra("download_url", urls).putExtra("download_folder", folder.getPath() + "/")
                .putExtra("download_file", files).putExtra("download_promptinfo", PROMPTS);
    }

    /**
     * Serves the content from the backend and returns its URL under /pages/, on the same backend
     * the SDK's hosts point at.
     */
    private static String serve(String name, String content) {
        GameHost.backend().putPage(name, content);
        return GameHost.backend().baseUrl() + "/pages/" + name;
    }

    /**
     * PakFileSize is the string's length, which equals its UTF-8 byte count only because all
     * contents here are ASCII.
     */
    private static JSONObject patch(String name, String content, String md5) throws Exception {
        return new JSONObject().put("PatchPak", name).put("PakFileSize", content.length()).put("DownloadedSize", 0)
                .put("PatchHash", md5).put("PatchVersion", 2);
    }

    /**
     * The info is written with PatchedVersion 1 and the patches under DownloadingPatches,
     * replacing any earlier file of that name.
     */
    private static File patchInfo(File folder, String name, JSONArray patches) throws Exception {
        return write(folder, name, new JSONObject().put("PatchedVersion", 1).put("DownloadingPatches", patches).toString());
    }

    private static File write(File folder, String name, String content) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Gives the lowercase hex MD5 of the UTF-8 bytes, 32 characters in all; "%02x" keeps leading
     * zeros, so byte 0x0a becomes "0a".
     */
    private static String md5(String content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Lets the download's one-second tick run up to this many times, until the condition holds. */
    private static void ticks(int most, BooleanSupplier until) throws InterruptedException {
        // The condition is checked before every tick, so a condition that already holds causes no
        // tick. Each pass moves the shadow clock one second and sleeps 100 ms, giving work on
        // other threads time to run.
        for (int i = 0; i < most && !until.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }
}
