/*
 * A region and its area code. isSelected is mutable and false by default.
 */
package com.xd.intl.account.v2.bean

import com.google.gson.annotations.Expose

data class AreaCodeInfo (
    val region: String?,
    val regionName: String?,
    val areaCode: String?,
    val areaCodeName: String?,
    @Expose var isSelected: Boolean = false,
)
