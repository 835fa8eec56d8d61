/*
 * Settings for a device, where each field is nullable and defaults to null when omitted.
 */
package com.xd.sdk.common.data.model

data class DeviceConfig(
    val enabled: Boolean? = null,
    val enabledDaytime: Boolean? = null,
    val enabledNighttime: Boolean? = null,
    val pushType: String? = null,
    val pushId: String? = null,
    val allowTrack: Boolean? = null,
)
