/*
 * Declares the Retrofit calls for ad event reporting: fetching the events a user may report,
 * checking one event's report status and posting that a report is complete. Each call returns an
 * RxJava Observable.
 */
package com.xd.intl.common.net.service

import com.xd.intl.common.bean.ADNeedReportEventData
import com.xd.intl.common.bean.ADReportCompleteParams
import com.xd.intl.common.bean.ADReportCompleteResult
import com.xd.intl.common.bean.CheckADReportStatus

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Desc: 广告相关
 */
interface DBApiService {
    /**
     * These paths have no leading slash, so Retrofit resolves them relative to the base URL's
     * path.
     */
    @GET("api/sdk/callback/reportable-events")
    fun getNeedReportEvents(
        @Query("userId") userId: String?,
        @Query("tClientId") tClientId : String?): Observable<ADNeedReportEventData>

    @GET("api/sdk/callback/report-event")
    fun checkClientReportEvent(
        @Query("userId") userId: String?,
        @Query("eventName") eventName: String,
        @Query("tClientId") tClientId : String?): Observable<CheckADReportStatus>

    @POST("api/sdk/callback/report-event-complete")
    fun reportEventComplete(@Body params: ADReportCompleteParams): Observable<ADReportCompleteResult>
}
