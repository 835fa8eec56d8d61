/*
 * Turns a response body into T with Gson. It reads the whole body as one JsonObject and passes it
 * to each interceptor in list order. It then decodes either the "data" member or the whole object,
 * and closes the body on every path.
 */
package com.xd.sdk.common.net.converter;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.xd.sdk.common.net.client.convert.RespInterceptor;

import java.io.IOException;
import java.util.List;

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

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            JsonObject jsonObject = gson.fromJson(jsonReader, JsonObject.class);
            // Interceptors get the same object that is decoded next, so any change they make to it
            // affects the result.
            for (RespInterceptor interceptor : interceptorList) {
                interceptor.invoke(jsonObject);
            }
            // Unwrap the "data" field when the response carries one
            T result;
            // For a body such as {"code":0,"data":{...}}, only the inner object is decoded. A body
            // with no "data" member is decoded whole.
            if (jsonObject.has("data")) {
                result = adapter.fromJsonTree(jsonObject.get("data"));
            } else {
                result = adapter.fromJsonTree(jsonObject);
            }
            // Rejects extra content after the first JSON value, such as two objects in one body.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Runs whether parsing succeeds or throws, so the connection's body is always
            // released.
            value.close();
        }
    }
}
