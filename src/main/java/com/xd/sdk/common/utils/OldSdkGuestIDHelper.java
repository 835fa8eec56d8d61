/*
 * Looks up a guest ID left by an earlier SDK, reading the "uuid" entry of the XDGuestIdPrefsFile
 * store first. When that is empty it falls back to the first line of a file in a folder on
 * external storage. Every failure, whether storage is unavailable, the file is missing or a read
 * error occurs, ends in an empty string rather than null or an exception.
 */
package com.xd.sdk.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OldSdkGuestIDHelper {

    private final static String SP_NAME = "XDGuestIdPrefsFile";
    private final static String CACHE_FILE_NAME = "XDGuestIdPrefsFile_";

    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    private final static String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/zenlelix";

    public static String getOldGuestID() {
        String guestID = SP.getSP(SP_NAME).getString("uuid", "");
        if (TextUtils.isEmpty(guestID)) {
            // Only reached when the stored value is null or empty.
            guestID = getStorageUUID();
            if (TextUtils.isEmpty(guestID)) {
                return "";
            }
        }
        return guestID;
    }

    /**
     * Returns just the first line of the file; for an empty file readLine gives null, which
     * getOldGuestID turns into "".
     */
    private static String getStorageUUID() {
        if (!isExternalStorageReadable()){
            return "";
        }
        FileReader reader = null;
        try {
            File cacheFile = new File(CACHE_FILE_PATH + "/" +
                    CACHE_FILE_NAME
            );
            // A directory with this name also fails the isFile check and yields "".
            if (!cacheFile.isFile() || !cacheFile.exists()) {
                XDLogger.w("getStorageUUID can't find files.");
                return "";
            }
            reader = new FileReader(cacheFile);
            BufferedReader buffReader = new BufferedReader(reader);
            String line = buffReader.readLine();
            reader.close();
            return line;
        } catch (Exception e) {
            XDLogger.w("getStorageUUID read error: " + e.getMessage());
        } finally {
            // Closes the reader when an exception was thrown before the close inside the try
            // block.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ignore) {
            }
        }
        return "";
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        // Read-only media counts as readable, unlike isExternalStorageWritable, which needs
        // MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
