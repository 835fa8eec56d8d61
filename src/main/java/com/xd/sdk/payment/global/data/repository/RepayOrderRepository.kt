/*
 * Declares fetching the repay order list as one RxJava result.
 */
package com.xd.sdk.payment.global.data.repository

import com.xd.sdk.payment.global.model.RepayOrderItem
import io.reactivex.Single

internal interface RepayOrderRepository {

    fun fetchRefundList(): Single<List<RepayOrderItem>>
}
