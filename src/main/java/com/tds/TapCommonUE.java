/*
 * Static helpers for the common UI layer: a tablet check based on screen size, and conversion
 * between JSON text and raw maps through the bundled JSON library.
 */
package com.tds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tapsdk.lc.json.JSON;
import com.tapsdk.lc.json.TypeReference;

import java.util.HashMap;
import java.util.Map;

public class TapCommonUE {
    public static boolean isPad(Activity context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        boolean largeScreen = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // xdpi and ydpi are floats, so each division gives inches. For example, 1200x1920 pixels
        // at 240 dpi is 5 by 8 inches, a diagonal of about 9.43.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // Either a large or bigger size class or a diagonal of at least 7 inches counts as a
        // tablet.
        return largeScreen || screenInches >= 7;
    }

    public static Map jsonToMap(String json) {
        // The anonymous subclass keeps the HashMap type for the parser to build.
        return JSON.parseObject(json, new TypeReference<HashMap>() {
        });
    }

    public static String mapToJson(Map map) {
        return JSON.toJSONString(map);
    }
}
