/*
 * Builds URLs by appending query parameters, and parses a query string into a Bundle of strings.
 * The Map overload of buildUri appends every entry, buildUrl wraps it for plain strings, and the
 * Bundle overload appends only String values. parseUrlQueryString splits on '&' and then on the
 * first '=' in each pair, and by default URL-decodes keys and values.
 */
package com.xd.intl.common.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class HttpUtils {
    public static final String Charset_UTF_8 = "UTF-8";

    /**
     * Entries are appended after any parameters already in the URI, so an existing key ends up
     * twice; appendQueryParameter encodes both key and value. A null map returns the URI
     * unchanged.
     */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        Uri.Builder builder = uri.buildUpon();
        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    public static String buildUrl(String urlString, Map<String, String> params) {
        Uri uri = Uri.parse(urlString);
        return buildUri(uri, params).toString();
    }

    /**
     * Decoding is on by default.
     */
    public static Bundle parseUrlQueryString(String queryString) {
        return parseUrlQueryString(queryString, true);
    }

    /**
     * 仅追加String类型的参数；url或params为空时返回null
     */
    public static Uri buildUri(String url, Bundle params) {
        Uri originUri = null;
        // Any exception from parsing is swallowed and leads to a null return.
        try {
            originUri = Uri.parse(url);
        } catch (Exception e) {
        }
        if (originUri == null || params == null) {
            return null;
        }
        Uri.Builder builder = originUri.buildUpon();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Non-String values such as ints or nested Bundles are skipped, and an empty Bundle
            // returns the URL as parsed.
            if (value instanceof String) {
                builder.appendQueryParameter(key, (String) value);
            }
        }
        return builder.build();
    }

    /**
     * 将 key=value&key2=value2 形式的字符串解析为Bundle，无值的key存为空字符串
     */
    public static Bundle parseUrlQueryString(String queryString, boolean isDecodeQueryString) {
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(queryString)) {
            // Each pair is split on the first '='. "a=1&b&c=x=y" gives a="1", b="" and c="x=y".
            // "k=" stores "".
            if (queryString.contains("&")) {
                // split drops trailing empty strings, so "a=1&" yields only a; an empty middle
                // pair, as in "a=1&&b=2", splits to a one-element array and stores key "" with
                // value "".
                String[] params = queryString.split("&");
                for (String paramPair : params) {
                    String[] kv = paramPair.split("=", 2);
                    try {
                        if (kv.length == 2) {
                            // URLDecoder turns '+' into a space and %xx escapes into UTF-8 text. A
                            // malformed escape throws IllegalArgumentException, which drops that pair.
                            String key = isDecodeQueryString ? URLDecoder.decode(kv[0], Charset_UTF_8) : kv[0];
                            String value = isDecodeQueryString ? URLDecoder.decode(kv[1], Charset_UTF_8) : kv[1];
                            // putString replaces an earlier value, so for "a=1&a=2" the bundle
                            // keeps a="2".
                            bundle.putString(key, value);
                        } else if (kv.length == 1) {
                            String key = isDecodeQueryString ? URLDecoder.decode(kv[0], Charset_UTF_8) : kv[0];
                            String value = "";
                            bundle.putString(key, value);
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        // UTF-8 is always supported, so in practice only a malformed escape lands
                        // here.
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("parseUrlQueryString error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                        }
                    }
                }
            } else {
                // With no '&' the whole string is one pair and follows the same rules as each pair
                // above.
                String[] kv = queryString.split("=", 2);
                try {
                    if (kv.length == 2) {
                        String key = isDecodeQueryString ? URLDecoder.decode(kv[0], Charset_UTF_8) : kv[0];
                        String value = isDecodeQueryString ? URLDecoder.decode(kv[1], Charset_UTF_8) : kv[1];
                        bundle.putString(key, value);
                    } else if (kv.length == 1) {
                        String key = isDecodeQueryString ? URLDecoder.decode(kv[0], Charset_UTF_8) : kv[0];
                        String value = "";
                        bundle.putString(key, value);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("parseUrlQueryString error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            }
        }
        // Null or empty input returns an empty Bundle, never null.
        return bundle;
    }
}
