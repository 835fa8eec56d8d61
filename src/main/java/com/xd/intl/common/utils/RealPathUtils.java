/*
 * Turns a document Uri for an image into a file path by looking up its row in MediaStore's
 * external images table and reading the DATA column.
 */
package com.xd.intl.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtils {
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(uri);

        // 使用':'分割字符串
        String[] ids = wholeID.split(":");
        // For an ID like "image:42", the part after the colon, "42", is the row _ID; an ID without
        // a colon makes this index throw.
        String id = ids[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // WHERE selection
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // With no matching row the method returns "".
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
}
