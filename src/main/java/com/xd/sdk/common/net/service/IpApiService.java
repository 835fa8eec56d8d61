package com.xd.sdk.common.net.service;

import http.GET;

import reactive.ApiSingle;

import com.xd.sdk.common.bean.XDGRegionInfo;

/**
 * Takes no arguments, and the path is relative to the service base.
 */
public interface IpApiService {
    @GET("/myloc2")
    ApiSingle<XDGRegionInfo> getAreaInformation();
}
