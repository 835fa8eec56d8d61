/*
 * Immutable two-flag result of an agreement check, with value equality from the data class.
 */
package com.xd.intl.common.entities

data class AgreementCheckResult(
    /**
     * 是否需要显示
     */
    val needShow: Boolean,
    /**
     * 是否首次检测
     */
    val firstCheck: Boolean
)
