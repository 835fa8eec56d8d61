/*
 * Decodes a response body into T by parsing it to a JsonObject, letting each RespInterceptor see
 * it in list order, then reading T from the data member when present or from the whole object
 * otherwise.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final List<RespInterceptor> interceptorList;


    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, List<RespInterceptor> interceptorList) {
        this.gson = gson;
        this.adapter = adapter;
        this.interceptorList = interceptorList;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            JsonObject jsonObject = gson.fromJson(jsonReader, JsonObject.class);
            for (RespInterceptor interceptor: interceptorList) interceptor.invoke(jsonObject);

            T result;
            // For a body such as {"code":0,"data":{"id":1}} the adapter sees only {"id":1};
            // without a data key it sees the full object.
            if (jsonObject.has("data")) result = adapter.fromJsonTree(jsonObject.get("data"));
            else result = adapter.fromJsonTree(jsonObject);
            // Rejects trailing content after the first JSON value; the finally block closes the
            // body whether this throws or not.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
