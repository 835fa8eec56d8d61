/*
 * Retrofit converter factory that chooses a body converter from the declared type. Requests are
 * always serialized with the Gson adapter for their type. A String response is returned raw, and
 * an XDGRegionInfo response gets its own converter. Every other type goes through
 * GsonResponseBodyConverter, which first runs the factory's RespInterceptor list.
 */
package com.xd.sdk.common.net.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.sdk.common.net.client.convert.RespInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    /**
     * Stored by reference and passed as the same list to every response converter, so the caller's
     * later changes to the list reach converters created afterwards.
     */
    private final List<RespInterceptor> interceptorList;

    /**
     * Used by both create(gson) and create(), so those factories run no response interceptors.
     */
    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.interceptorList = new ArrayList<>();
    }

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptorList) {
        this.gson = gson;
        this.interceptorList = interceptorList;
    }

    /**
     * Uses a default Gson instance with no custom type adapters.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    /**
     * Both arguments are checked up front, so a null fails at setup rather than during the first
     * response.
     */
    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptors) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        if (interceptors == null) {
            throw new NullPointerException("interceptors == null");
        }
        return new GsonConverterFactory(gson, interceptors);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type, @NonNull Annotation[] parameterAnnotations, @NonNull Annotation[] methodAnnotations, @NonNull Retrofit retrofit) {
        // No type gets special handling on the request side.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        // Checked before the generic path, so String responses skip JSON parsing, "data"
        // unwrapping and the interceptors entirely.
        if (type.equals(String.class)) {
            return new StringResponseBodyConverter();
        }
        // XDGRegionInfo gets a converter built without the interceptor list, so interceptors never
        // see these responses.
        if (type.equals(XDGRegionInfo.class)) {
            return new XDGRegionInfoResponseBodyConverter(gson, gson.getAdapter(XDGRegionInfo.class));
        }
        // Any other type, including wrapper types, is decoded through GsonResponseBodyConverter
        // with the interceptors attached.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, interceptorList);
    }
}
