/*
 * Retrofit interface whose single GET on /myloc2 emits an XDGRegionInfo Observable.
 */
package com.xd.sdk.common.net.service;

import io.reactivex.Observable;

import retrofit2.http.GET;

import com.xd.sdk.common.bean.XDGRegionInfo;

public interface IpApiService {
    @GET("/myloc2")
    Observable<XDGRegionInfo> getAreaInformation();
}
