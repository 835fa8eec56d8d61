/*
 * Retrofit converter factory that picks a response decoder by target type and hands request bodies
 * to a Gson-based encoder. Plain String and XDGRegionInfo responses get their own converters;
 * every other type is decoded through GsonResponseBodyConverter, which first runs the factory's
 * RespInterceptor list over the JSON. The one-argument and no-argument create methods start with
 * an empty interceptor list.
 */
package com.xd.intl.common.net.converter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * convert 自定义过滤内容
 */
public final class GsonConverterFactory extends Converter.Factory {

  private final Gson gson;
  /**
   * Stored as passed in, not copied, so every response converter from this factory shares this one
   * list.
   */
  private final List<RespInterceptor> interceptorList;

  /**
   * Create an instance using a default {@link Gson} instance for conversion.
   */
  public static GsonConverterFactory create() {
    return create(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptorList) {
        if (gson == null) throw new NullPointerException("gson == null");
        // Both arguments are checked up front, so a missing one fails when the factory is made
        // rather than on the first response.
        if (interceptorList == null) throw new NullPointerException("interceptors == null");
        return new GsonConverterFactory(gson, interceptorList);
    }

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
    this.interceptorList = new ArrayList<>();
  }

  private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptorList) {
        this.gson = gson;
        this.interceptorList = interceptorList;
    }


  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
        @NonNull Annotation[] annotations,
        @NonNull Retrofit retrofit) {
      // Checked in order with equals, so only these exact classes match; subclasses and generic
      // types fall through to the Gson path and its interceptors.
      if (type.equals(String.class)) return new StringResponseBodyConverter();
      else if (type.equals(XDGRegionInfo.class)) return new XDGRegionInfoResponseBodyConverter(gson, gson.getAdapter(XDGRegionInfo.class));

        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, interceptorList);
    }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type,
        @NonNull Annotation[] parameterAnnotations,
        @NonNull Annotation[] methodAnnotations, @NonNull Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

}
