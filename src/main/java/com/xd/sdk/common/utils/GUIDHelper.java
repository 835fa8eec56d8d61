/*
 * Keeps a GUID mirrored in two text files, one under the app's internal files directory and one
 * under the external storage root, the latter only when both storage permissions are granted. The
 * enum constant INSTANCE holds the file references. init creates the directories and empty files,
 * but only while neither file exists. getUID reads the external file first, falls back to the
 * internal one, and copies any value it finds into the other file so both agree. The code here
 * never creates a GUID value; it only copies one already stored in either file, and before init
 * getUID returns "".
 */
package com.xd.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.xd.sdk.core.log.XDLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * description: GUID 帮助函数 唯一ID
 */
public enum GUIDHelper {
    INSTANCE;

    /**
     * The enum's simple name makes this ".tds_GUIDHelper", the directory name used under both
     * storage roots.
     */
    private static final String TAG = ".tds_" + GUIDHelper.class.getSimpleName();

    private static final String GUID_KEY = "GUID";

    /**
     * Each reference stays null if init was never called or its directory could not be made, and
     * getUID then skips that file.
     */
    private File mInternalCacheFile;
    private File mExternalCacheFile;

    /**
     * Both the write and read permissions must be granted; either one missing skips the external
     * file.
     */
    private boolean checkWriteReadPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The external file name carries the uid, e.g. uid "42" gives .tds_GUIDHelper/GUID_42, so a
     * different uid points to a different file.
     */
    @SuppressWarnings("all")
    private void initExternalFile(Context context, String uid) {
        if (checkWriteReadPermission(context)) {
            // 外部存储路径
            String cachePath = Environment.getExternalStorageDirectory() + File.separator + TAG;
            try {
                File cacheDir = new File(cachePath);

                // When the directory neither exists nor can be made, the file reference is left
                // unchanged.
                if (cacheDir.exists() || cacheDir.mkdirs()) {
                    mExternalCacheFile = new File(cachePath + File.separator + GUID_KEY + "_" + uid);
                    // An existing file is left untouched, so a stored GUID survives repeated
                    // setup.
                    if (mExternalCacheFile.exists()) {
                        XDLogger.i("GUID external file is exists");
                        return;
                    }

                    boolean result = mExternalCacheFile.createNewFile();
                    XDLogger.i("GUID external file createNewFile result: " + result);
                }
            } catch (Exception e) {
                XDLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
            }
        } else {
            XDLogger.i("No write and read storage permission!");
        }
    }

    /**
     * Unlike the external file, the internal file is always named GUID, with no uid.
     */
    private void initInternalFile(Context context) {
        // 内部存储路径
        String cachePath = context.getFilesDir() + File.separator + TAG;
        try {
            File cacheDir = new File(cachePath);
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                mInternalCacheFile = new File(cachePath + File.separator + GUID_KEY);
                if (mInternalCacheFile.exists()) {
                    XDLogger.i("GUID internal file is exists");
                    return;
                }

                boolean result = mInternalCacheFile.createNewFile();
                XDLogger.i("GUID internal file createNewFile result: " + result);
            }

        } catch (Exception e) {
            XDLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private String readGUIDFromFile(String filePath) {

        // Only the first line is read; an empty file gives null, and read errors are logged and
        // also give null.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath))) {
            return bufferedReader.readLine();
        } catch (IOException e) {
            XDLogger.w(e.getMessage());
        }

        return null;
    }

    private void writeGUIDToFile(final String filePath, String guid) {
        // FileWriter truncates the file, so the GUID replaces any earlier content; write errors
        // are only logged.
        try (FileWriter fileWriter = new FileWriter(filePath)) {
            fileWriter.write(guid);
        } catch (IOException e) {
            XDLogger.w(e.getMessage());
        }
    }

    public String getUID() {
        String uid = "";
        if (mExternalCacheFile != null) {
            uid = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            XDLogger.i("read external cache uid: " + uid);
        }

        // The external value wins and is copied into the internal file, so a GUID written by
        // another install survives here.
        if (!TextUtils.isEmpty(uid)) {
            if (mInternalCacheFile != null) {
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), uid);
            }

            return uid;
        }

        // The internal file is consulted only when the external one is missing or empty.
        if (mInternalCacheFile != null) {
            uid = readGUIDFromFile(mInternalCacheFile.getAbsolutePath());
            XDLogger.i("read internal cache uid: " + uid);
        }

        if (!TextUtils.isEmpty(uid)) {
            if (mExternalCacheFile != null) {
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), uid);
            }

            return uid;
        }

        return "";
    }

    /**
     * Setup runs only while neither file exists; once one does, later calls do nothing, even with
     * a different uid.
     */
    public void init(Context context, String uid) {
        if ((mExternalCacheFile == null || !mExternalCacheFile.exists())
                && (mInternalCacheFile == null || !mInternalCacheFile.exists())) {
            initInternalFile(context);
            initExternalFile(context, uid);
        }
    }
}
