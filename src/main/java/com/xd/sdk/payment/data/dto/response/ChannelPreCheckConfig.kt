/*
 * Holds one nullable URL returned for channel pre-check configuration.
 */
package com.xd.sdk.payment.data.dto.response

data class ChannelPreCheckConfig(
    /**
     * 标识渠道预校验配置地址
     */
    val url: String?,
)
