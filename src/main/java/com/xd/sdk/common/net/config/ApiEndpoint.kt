/*
 * Keeps a CN and a global base URL for each backend service. getByRegionType picks one of the two
 * by region, so callers never hold region-specific strings. If no region is passed, the default
 * reads XDConfigManager's current region on every call, so a later change of region is followed.
 * USER_DASHBOARD, DB and IP give the same URL for both regions.
 */
package com.xd.sdk.common.net.config

import com.xd.sdk.common.base.RegionType
import com.xd.sdk.common.utils.XDConfigManager

/**
 * 服务器环境
 */
enum class ApiEndpoint(val cn: String, val global: String) {

    MAJOR(cn = "https://gateway-cn.example", global = "https://gateway-global.example"),

    BACKUP(cn = "https://gateway2-cn.example", global = "https://gateway2-global.example"),

    REDIRECT_URI(cn = "https://sdk-cn.example", global = "https://sdk-global.example"),

    ALI_CLOUD(
        cn = "https://event-tracking-cn.cn-beijing.log.aliyuncs.com/logstores/sdk6-prod/track",
        global = "https://event-tracking-global.ap-southeast-1.log.aliyuncs.com/logstores/sdk6-prod/track"
    ),

    LOGIN(cn = "https://login-cn.example", global = "https://login-global.example"),

    LOGOUT(cn = "https://logout-cn.example", global = "https://logout-global.example"),

    WEB_PAY(cn = "https://pay-cn.example", global = "https://pay-global.example"),

    USER_DASHBOARD(cn = "https://accounts-cn.example", global = "https://accounts-cn.example"),

    DB(cn = "https://analytics.example", global = "https://analytics.example"),

    IP(cn = "https://ip.example", global = "https://ip.example"),

    ANNOUNCEMENT(cn = "https://poster-cn.example", global = "https://poster-global.example");

    @JvmOverloads
    fun getByRegionType(regionType: RegionType = XDConfigManager.getInstance().regionType): String {
        // The when has no else branch, so it compiles only while Global and CN cover every
        // RegionType value.
        return when (regionType) {
            RegionType.Global -> global
            RegionType.CN -> cn
        }
    }
}
