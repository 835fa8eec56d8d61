/*
 * Adds query parameters to Uris and URL strings, and parses a query string into a Bundle. The
 * builders append each map or Bundle entry through Uri.Builder, which encodes it. The parser
 * splits on & and =, can URL-decode each part, and skips any pair whose decoding fails.
 */
package com.xd.sdk.core.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.sdk.core.log.XDLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

/**
 * @description: http工具类
 */
public class HttpUtils {

    public static final String Charset_UTF_8 = "UTF-8";

    /**
     * 构建uri
     *
     * @param uri    uri
     * @param params 参数
     * @return uri
     */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        // Parameters go after any existing query and never replace one: a=1 plus an entry a=2
        // yields a=1&a=2. Order follows the map's iteration, and a null map gives back the same
        // Uri content.
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            Set<Map.Entry<String, String>> paramsSet = params.entrySet();
            for (Map.Entry<String, String> params1 : paramsSet) {
                builder.appendQueryParameter(params1.getKey(), params1.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 构建url
     *
     * @param url    url
     * @param params 参数
     * @return url
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // Works like buildUri with a map but takes and returns strings. Uri.Builder
        // percent-encodes values, so a space becomes %20.
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            Set<Map.Entry<String, String>> paramsSet = params.entrySet();
            for (Map.Entry<String, String> params1 : paramsSet) {
                builder.appendQueryParameter(params1.getKey(), params1.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * 解析参数
     *
     * @param queryString 参数
     * @return bundle
     */
    public static Bundle parseUrlQueryString(String queryString) {
        // Decodes keys and values by default.
        return parseUrlQueryString(queryString, true);
    }

    /**
     * 解析参数
     *
     * @param queryString 参数
     * @return bundle
     */
    public static Bundle parseUrlQueryString(String queryString, boolean isUTF8enable) {
        // An empty or null string gives an empty Bundle, never null.
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(queryString)) {
            // Does it contain at least one &?
            if (queryString.contains("&")) {
                // Loop
                String[] params = queryString.split("&");
                for (String param : params) {
                    // The limit of 2 splits at the first = only, so a=b=c gives key a and value
                    // b=c. A piece with no = becomes a key with an empty value. A leading ? is not
                    // stripped and stays part of the first key.
                    String[] p = param.split("=", 2);
                    try {
                        if (p.length == 2) {
                            if (isUTF8enable) {
                                // URLDecoder turns + into a space and %XX into a byte, so a+b%21
                                // becomes a b!. A later duplicate key overwrites the earlier one
                                // in the Bundle.
                                b.putString(URLDecoder.decode(p[0], Charset_UTF_8), URLDecoder.decode(p[1], Charset_UTF_8));
                            } else {
                                b.putString(p[0], p[1]);
                            }
                        } else if (p.length == 1) {
                            if (isUTF8enable) {
                                b.putString(URLDecoder.decode(p[0], Charset_UTF_8), "");
                            } else {
                                b.putString(p[0], "");
                            }

                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        // Logged only when EnvHelper.isLogDebuggable() returns true.
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("parseUrlQueryString error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                        }
                    }
                }
            } else {
                // Without &, the whole string is one pair, handled the same way as each pair in
                // the loop.
                String[] p = queryString.split("=", 2);
                try {
                    if (p.length == 2) {
                        if (isUTF8enable) {
                            b.putString(URLDecoder.decode(p[0], Charset_UTF_8), URLDecoder.decode(p[1], Charset_UTF_8));
                        } else {
                            b.putString(p[0], p[1]);
                        }
                    } else if (p.length == 1) {
                        if (isUTF8enable) {
                            b.putString(URLDecoder.decode(p[0], Charset_UTF_8), "");
                        } else {
                            b.putString(p[0], "");
                        }

                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("parseUrlQueryString error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            }

        }

        return b;
    }

    /**
     * 基于URL和Bundle中的参数构建URI
     */
    public static Uri buildUri(String url, Bundle bundle) {
        Uri uri = null;
        try {
            // If parsing throws, uri stays null and the method returns null.
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        // A null bundle also returns null rather than the bare Uri.
        if (uri != null && bundle != null) {
            Uri.Builder uriBuilder = uri.buildUpon();
            Object parameter;
            for (String key : bundle.keySet()) {
                parameter = bundle.get(key);
                // Only String values are appended and other types are skipped, so a Bundle of
                // a="1" and n=5 yields ?a=1.
                if (parameter instanceof String) {
                    uriBuilder.appendQueryParameter(key, (String) parameter);
                }
            }
            return uriBuilder.build();
        }
        return null;
    }
}
