/*
 * Holds the optional serverCode, channel and extra values that XDAnnouncementCore turns into query
 * parameters; instances come only from the Builder, whose setters each return the builder for
 * chaining.
 */
package com.xd.sdk.announcement.domain.model

/**
 * 公告打开/检验红点参数。
 *
 * @param serverCode 游戏服务器编号
 * @param channel 渠道标识。 如果需要自定义配置
 * @param extra 业务方自定义数据字段（可选）
 */
class AnnouncementConfig private constructor(
    val serverCode: String?,
    val channel: String?,
    val extra: Map<String, Any?>?
) {

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    class Builder {
        private var serverCode: String? = null
        private var channel: String? = null
        private var extra: Map<String, Any?>? = null

        fun setServerCode(serverCode: String?) = apply { this.serverCode = serverCode }
        fun setChannel(channel: String?) = apply { this.channel = channel }
        fun setExtra(extra: Map<String, Any?>?) = apply { this.extra = extra }
        /**
         * Unset fields stay null, which makes the core skip those query parameters.
         */
        fun build(): AnnouncementConfig = AnnouncementConfig(serverCode, channel, extra)
    }
}
