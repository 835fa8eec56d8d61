package com.xd.sdk.common.data.model

/*
 * 设备信息配置
 * */
data class DevicePreferencesConfig(

    val type: String = "PUSH", // 推送类：PUSH
    val config: DeviceConfig
)
