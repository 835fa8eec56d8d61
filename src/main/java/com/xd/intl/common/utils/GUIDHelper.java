/*
 * Keeps one identifier string in two cache files, one in app-private storage and one on shared
 * external storage keyed by the app key, so it can be read back from whichever copy survives. init
 * must run before getUID: it creates the folders and empty files and sets the two File fields.
 * getUID reads the external copy first, then the internal one, and copies any value it finds into
 * the other file. The single enum INSTANCE holds the File fields, so every caller shares them, and
 * getUID returns only what is already stored, or "" when both files are empty.
 */
package com.xd.intl.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public enum GUIDHelper {
    INSTANCE;

    /**
     * Folder name used under both roots; getSimpleName makes it ".tds_GUIDHelper".
     */
    private static final String TAG = ".tds_" + GUIDHelper.class.getSimpleName();
    private static final String GUID_KEY = "GUID";
    private File mInternalCacheFile;
    private File mExternalCacheFile;

    /**
     * Both read and write storage permissions must be granted; with either one missing the
     * external copy is never set up and mExternalCacheFile stays null.
     */
    private boolean checkWriteReadPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void initExternalFile(Context context, String appKey) {
        if (checkWriteReadPermission(context)) {
            // For appKey "abc" the file is <external storage root>/.tds_GUIDHelper/GUID_abc, so
            // each app key gets its own external file.
            String externalCacheDir = Environment.getExternalStorageDirectory() + File.separator + TAG;
            try {
                File externalDir = new File(externalCacheDir);
                // If the folder is missing and cannot be created, the field stays unset and the
                // external copy is skipped.
                if (!(externalDir.exists() || externalDir.mkdirs())) return;
                mExternalCacheFile = new File(externalCacheDir + File.separator + GUID_KEY + "_" + appKey);
                if (mExternalCacheFile.exists()) {
                    XDLogger.i("GUID external file is exists");
                } else {
                    XDLogger.i("GUID external file createNewFile result: " + mExternalCacheFile.createNewFile());
                }
            } catch (Exception e) {
                XDLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
            }
        } else {
            XDLogger.i("No write and read storage permission!");
        }
    }

    private void initInternalFile(Context context) {
        String internalCacheDir = context.getFilesDir() + File.separator + TAG;
        try {
            File internalDir = new File(internalCacheDir);
            if (!(internalDir.exists() || internalDir.mkdirs())) return;
            // The internal file name carries no app key, unlike the external one.
            mInternalCacheFile = new File(internalCacheDir + File.separator + GUID_KEY);
            if (mInternalCacheFile.exists()) {
                XDLogger.i("GUID internal file is exists");
            } else {
                XDLogger.i("GUID internal file createNewFile result: " + mInternalCacheFile.createNewFile());
            }
        } catch (Exception e) {
            XDLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private String readGUIDFromFile(String filePath) {
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            // Only the first line counts; an empty file makes readLine return null, which getUID
            // treats like an empty value.
            return reader.readLine();
        } catch (IOException e) {
            XDLogger.w(e.getMessage());
            return null;
        }
    }

    private void writeGUIDToFile(String filePath, String guid) {
        // FileWriter replaces the file's contents, so each copy holds only the latest value.
        try (Writer writer = new FileWriter(filePath)) {
            writer.write(guid);
        } catch (IOException e) {
            XDLogger.w(e.getMessage());
        }
    }

    /**
     * 优先读取外部缓存，若为空则读取内部缓存，读到后同步到另一份缓存，都为空返回空字符串
     */
    public String getUID() {
        String guid = "";
        if (mExternalCacheFile != null) {
            guid = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            XDLogger.i("read external cache uid: " + guid);
        }
        // A null from a failed or empty read also counts as empty here, so the internal copy is
        // tried next.
        if (!TextUtils.isEmpty(guid)) {
            if (mInternalCacheFile != null) {
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(), guid);
            }
            return guid;
        }
        if (mInternalCacheFile != null) {
            guid = readGUIDFromFile(mInternalCacheFile.getAbsolutePath());
            XDLogger.i("read internal cache uid: " + guid);
        }
        if (!TextUtils.isEmpty(guid)) {
            if (mExternalCacheFile != null) {
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(), guid);
            }
            return guid;
        }
        return "";
    }

    public void init(Context context, String appKey) {
        // Once either file exists, later calls return at once, so a second call with another
        // appKey does not change the external file.
        if (mExternalCacheFile != null && mExternalCacheFile.exists()) return;
        if (mInternalCacheFile != null && mInternalCacheFile.exists()) return;
        initInternalFile(context);
        initExternalFile(context, appKey);
    }
}
