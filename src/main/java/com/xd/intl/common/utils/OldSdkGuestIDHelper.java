/*
 * Looks up a guest identifier kept by an older SDK, first under "uuid" in the SP store named
 * XDGuestIdPrefsFile, then in the first line of a file in a folder on external storage. Returns ""
 * when neither source gives a non-empty value.
 */
package com.xd.intl.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OldSdkGuestIDHelper {

    /**
     * Built once when the class loads, from the external storage root.
     */
    private static final String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/zenlelix";
    private static final String CACHE_FILE_NAME = "XDGuestIdPrefsFile_";
    private static final String SP_NAME = "XDGuestIdPrefsFile";

    public static String getOldGuestID() {
        String guestID = SP.getSP(SP_NAME).getString("uuid", "");
        if (TextUtils.isEmpty(guestID)) {
            guestID = getStorageUUID();
            // A null from reading an empty file also counts as empty, so this method never returns
            // null.
            if (TextUtils.isEmpty(guestID)) {
                return "";
            }
        }
        return guestID;
    }

    private static String getStorageUUID() {

        if (!isExternalStorageReadable()) {
            return "";
        } else {
            BufferedReader bufferedReader = null;
            FileReader fileReader = null;
            try {
                File file = new File(CACHE_FILE_PATH + "/" + CACHE_FILE_NAME);
                // A missing path, or a directory at that path, returns "" after a warning.
                if (!file.isFile() || !file.exists()) {
                    XDLogger.w("getStorageUUID can't find files.");
                    return "";
                }
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                return bufferedReader.readLine();
            } catch (Exception e) {
                XDLogger.w("getStorageUUID read error: " + e.getMessage());
                return "";
            } finally {
                // Closing the FileReader releases the file that the BufferedReader wraps.
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (IOException ignored) {
                }
            }

        }

    }

    private static boolean isExternalStorageWritable() {
        return "mounted".equals(Environment.getExternalStorageState());
    }


    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // These are the values of Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY, so
        // read-only storage still counts as readable.
        return "mounted".equals(state) || "mounted_ro".equals(state);
    }

}
