/*
 * Reads a UTF-8 text asset into a string, and converts Android Uris to file paths and back.
 * getMatchedPath picks a branch by the Uri's authority and scheme. It then either returns a file
 * Uri's path or calls resolveFilePath, which queries the ContentResolver and reads the _data
 * column of the first row. getImageContentUriByFilePath works the other way, looking up an image
 * row by its _data path. The query methods catch exceptions, log them through XDLogger, return
 * null and close their cursor in a finally block.
 */
package com.xd.sdk.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.xd.sdk.core.log.XDLogger;

import okio.BufferedSource;
import okio.Okio;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns the whole asset named fileName decoded as UTF-8. It returns an empty string when
     * Utils.checkIsNull(context) is true or when opening or reading throws IOException, so callers
     * cannot tell a missing asset from an empty one.
     */
    public static String getJsonFromAssetsFile(Context context, String fileName) {
        if (Utils.checkIsNull(context)) {

            return "";
        }
        AssetManager assetManager = context.getAssets();
        String result = "";

        try {
            InputStream is = assetManager.open(fileName);
            BufferedSource source = Okio.buffer(Okio.source(is));
            result = source.readUtf8();
            source.close();
        } catch (IOException e) {
        }

        return result;
    }

    // --------------------------路径解析逻辑 start-----------------------------

    private static final String MEDIA_SCHEME = "com.android.providers.media.documents";

    public static Uri getImageContentUriByFilePath(Context context, String filePath) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                if (columnIndex >= 0) {
                    int id = cursor.getInt(columnIndex);
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    return Uri.withAppendedPath(baseUri, "" + id);
                }
            }
        } catch (Exception e) {
            XDLogger.e("FileUtils getImageContentUriByFilePath error: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps a Uri to a file path, or returns null for a null Uri or an unhandled kind. The media
     * documents authority is tested first, because such document Uris also use the content scheme
     * and would otherwise be queried directly.
     */
    public static String getMatchedPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isMediaDocumentAuthority(uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id such as image:17 splits into type image and row id 17. The type picks
            // the image or the video table, and any other type returns null.
            String[] split = docId.split(":");
            String type = split[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            // Both tables name their id column _id, so the image constant also serves the video
            // query.
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[]{split[1]};
            return resolveFilePath(context, contentUri, selection, selectionArgs);
        }
        if (isContentScheme(uri)) {
            // Any other content Uri is queried as is, with no selection, and the first row's path
            // is used.
            return resolveFilePath(context, uri, null, null);
        }
        if (isFileScheme(uri)) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isContentScheme(Uri uri) {
        // The comparison ignores case, and a Uri with no scheme gives false; uri itself must not
        // be null.
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * 是否是FILE协议
     */
    public static boolean isFileScheme(Uri uri) {
        return ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * 是否是com.android.providers.media.documents路径的任意一个
     *
     */
    static boolean isMediaDocumentAuthority(Uri uri) {
        // Compares the authority, not the scheme, against MEDIA_SCHEME, ignoring case.
        return MEDIA_SCHEME.equalsIgnoreCase(uri.getAuthority());
    }

    /**
     * 返回查询结果首行的_data列
     */
    static String resolveFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // _data column; the catch turns that into a logged null.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            XDLogger.e("FileUtils resolveFilePath error: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // --------------------------路径解析逻辑 end-----------------------------

}
