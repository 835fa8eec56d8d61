/*
 * Holds on/off switches and age-limit texts; omitted arguments default to true switches,
 * useAgeRange false and empty strings.
 */
package com.xd.sdk.common.entities

data class AntiConfig(
    val enable: Boolean = true,
    val showSwitchAccount: Boolean = true,
    val useAgeRange: Boolean = false,
    val ageLimitTitle: String = "",
    val ageLimitContent: String = "",
    val ageLimitConfirm: String = "",
    val purchaseCheck: Boolean = true,
)
