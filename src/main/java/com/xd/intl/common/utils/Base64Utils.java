/*
 * Converts strings to and from Base64 through UTF-8 bytes using Android's DEFAULT flags, which
 * wrap the encoded output into lines. Either method logs and returns an empty string if UTF-8 is
 * reported as unsupported.
 */
package com.xd.intl.common.utils;

import android.util.Base64;

import com.xd.sdk.core.log.XDLogger;

import java.io.UnsupportedEncodingException;

/**
 * description: base64 编解码
 */
public class Base64Utils {

    public static String decodeToString(String src) {
        try {
            // The decoded bytes are turned back into text with the platform default charset.
            return new String(Base64.decode(src.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            XDLogger.e("Base64Utils decodeToString error: " + e.toString());
            return "";
        }
    }

    public static String encodeToString(String data) {
        try {
            return Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            XDLogger.e("Base64Utils encodeToString error: " + e.toString());
            return "";
        }
    }
}
