/*
 * Checks the GDT ad path by giving XDADs a context whose assets come from a temporary APK holding
 * an adConfig that names GDT. A register action logged before init is held. After init, START_APP
 * is sent first, then the held action, then later actions in the order they were logged. What was
 * sent is read from Robolectric's log under the GDTAction tag.
 */
package com.xd.ads.subpkg;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.epicgames.ue4.GameActivity;
import com.xd.ads.subpkg.constant.XDADsActionType;

import gamehost.GameHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsGdtTest {

    @Test
    public void theGdtPathStartsWithItsDataSourceAndSendsTheEvents() throws Exception {
        GameActivity game = GameHost.startGame();
        // a GDT sub-package: its adConfig names GDT
        File apk = File.createTempFile("gdt", ".apk");
        // try-with-resources closes the zip, so its central directory is written before the asset
        // manager opens the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/adConfig"));
            zip.write("{\"isDebug\":false,\"channel\":\"GDT\",\"channelName\":\"gdt-store\"}".getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's constructor and addAssetPath are not public API, so they are reached by
        // reflection to mount the APK's assets.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden and every other call goes to the game. The ad module
        // therefore sees the game's context with the sub-package's adConfig.
        ContextWrapper gdtGame = new ContextWrapper(game) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        XDADs.logPredefinedAction(XDADsActionType.REGISTER, "{\"method\":\"phone\",\"isSuccess\":true}");
        XDADs.init(gdtGame, new JSONObject().put("userActionSetID", "1108").put("appSecretKey", "secret"));
        XDADs.logCustomAction("gift_open", "{\"box\":2}");
        // START_APP carries a params key whose value is JSON null, which record.get returns as
        // JSONObject.NULL and which prints as "null".
        assertEquals(List.of("START_APP null", "REGISTER {\"method\":\"phone\",\"isSuccess\":true}", "gift_open {\"box\":2}"), sent());
        assertEquals("gdt-store", XDADs.getChannelName(gdtGame));
        assertEquals("GDT", XDADsCore.getInstance().getChannelID(gdtGame));
        assertEquals("", XDADs.getClickId(gdtGame));
    }

    private static List<String> sent() {
        return ShadowLog.getLogsForTag("GDTAction").stream().map(log -> {
            try {
                // Every GDTAction message is expected to be "logAction " followed by a JSON
                // record, and anything else fails the test.
                JSONObject record = new JSONObject(log.msg.substring("logAction ".length()));
                return record.getString("action_type") + " " + record.get("params");
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }
}
