/*
 * Region and area-code entry; isSelected is mutable, starts false, and is marked with Gson's
 * @Expose.
 */
package com.xd.sdk.account.v2.bean

import com.google.gson.annotations.Expose

data class AreaCodeInfo(
    val region: String?,
    val regionName: String?,
    val areaCode: String?,
    val areaCodeName: String?,
    @Expose var isSelected: Boolean = false
)
