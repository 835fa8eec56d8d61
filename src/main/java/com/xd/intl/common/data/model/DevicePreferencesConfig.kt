/*
 * Wraps a DeviceConfig with a preference type that defaults to "PUSH".
 */
package com.xd.intl.common.data.model

data class DevicePreferencesConfig(
    val type: String = "PUSH",
    val config: DeviceConfig,
)
