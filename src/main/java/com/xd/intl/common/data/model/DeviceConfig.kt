package com.xd.intl.common.data.model

/**
 * 分应用，并且有默认的配置，如果没有用户的自定义设置，则使用默认的
 *
 * @param enabled 总开关
 * @param enabledDaytime 白昼 开关
 * @param enabledNighttime 黑夜 开关
 * @param pushType 推送类型 ALI | FIREBASE
 * @param pushId 推送使用的ID， 不传不会覆盖
 */
data class DeviceConfig(
    val enabled: Boolean? = null,
    val enabledDaytime: Boolean? = null,
    val enabledNighttime: Boolean? = null,
    val pushType: String? = null, //ALI
    val pushId: String? = null, // yourId 推送使用的ID
)
