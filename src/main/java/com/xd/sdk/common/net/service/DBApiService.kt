/*
 * Declares Retrofit endpoints for event callback reporting: check whether one event should be
 * reported for a user and client, list the events that are reportable, and post a completion for
 * an event. These paths have no leading slash, so they resolve relative to the base URL path.
 */
package com.xd.sdk.common.net.service

import io.reactivex.Observable
import com.xd.sdk.common.bean.ADNeedReportEventData
import com.xd.sdk.common.bean.ADReportCompleteParams
import com.xd.sdk.common.bean.ADReportCompleteResult
import com.xd.sdk.common.bean.CheckADReportStatus
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DBApiService {
    /**
     * When userId or tClientId is null, Retrofit leaves that query parameter out of the request.
     */
    @GET("api/sdk/callback/report-event")
    fun checkClientReportEvent(
        @Query("userId") userId: String?,
        @Query("eventName") eventName: String,
        @Query("tClientId") tClientId: String?
    ): Observable<CheckADReportStatus>

    @GET("api/sdk/callback/reportable-events")
    fun getNeedReportEvents(
        @Query("userId") userId: String?,
        @Query("tClientId") tClientId: String?
    ): Observable<ADNeedReportEventData>

    @POST("api/sdk/callback/report-event-complete")
    fun reportEventComplete(@Body params: ADReportCompleteParams): Observable<ADReportCompleteResult>
}
