@file:JvmName("DevicePreferencesConfigKt")

package com.xd.intl.common.data.model

/**
 * 推送类型-阿里
 */
const val PUSH_TYPE_ALI = "ALI"

/**
 * 推送类型-FIREBASE
 */
const val PUSH_TYPE_FIREBASE = "FIREBASE"
