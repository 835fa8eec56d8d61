/*
 * Each package type carries a string value, such as Android-GooglePlay for GooglePlay.
 */
package com.xd.sdk.common.data.model

enum class PackageType(val value: String) {

    /**
     * 正常包类型
     */
    Normal("Android-Normal"),

    /**
     *  GooglePlay包类型
     */
    GooglePlay("Android-GooglePlay")
}
