package com.xd.sdk.common.net.converter;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;

import com.xd.sdk.common.bean.XDGRegionInfo;

import java.io.IOException;

import retrofit2.Converter;

/**
 * Parses the IP lookup's answer as XDGRegionInfo without the response interceptors; a "data"
 * field is unwrapped when the answer carries one.
 */
final class XDGRegionInfoResponseBodyConverter implements Converter<ResponseBody, XDGRegionInfo> {
    private final Gson gson;
    private final TypeAdapter<XDGRegionInfo> adapter;

    XDGRegionInfoResponseBodyConverter(Gson gson, TypeAdapter<XDGRegionInfo> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public XDGRegionInfo convert(ResponseBody value) throws IOException {
        try {
            JsonObject jsonObject = gson.fromJson(value.charStream(), JsonObject.class);
            return adapter.fromJsonTree(jsonObject.has("data") ? jsonObject.get("data") : jsonObject);
        } finally {
            value.close();
        }
    }
}
