package com.xd.sdk.common.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Picked by GsonConverterFactory for String return types; it does not go through Gson or the
 * interceptors.
 */
public class StringResponseBodyConverter implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        // string() reads the whole body and closes it.
        return value.string();
    }
}
