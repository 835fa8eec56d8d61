/*
 * Fetches IP-based region info, tags it as IP-derived, caches it locally and delivers it to the
 * observer on the main thread.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.utils.LocalCacheManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * IP API Manager，用于处理与IP号相关的API请求，如网络IP所属地区相关信息
 *
 */
object IpApiManager {

    /**
     * 拉取IP区域信息，直接在该方法中写入到本地缓存
     */
    fun fetchIpRegionInfo(networkObserver: NetworkObserver<XDGRegionInfo>) {
        // Caching happens inside map on the io scheduler, before delivery; singleOrError fails if
        // the stream emits no item or more than one.
        Api.getInstance().ipApiService.getAreaInformation().map { info ->
            info.locationInfoType = "ip"
            // 拉取后直接缓存
            LocalCacheManager.saveRegionInfo(info)
            info
        }.singleOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(networkObserver)
    }
}
