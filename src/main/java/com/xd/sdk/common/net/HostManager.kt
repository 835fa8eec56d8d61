/*
 * Keeps a ranked list of two API base URLs, a primary and a backup, and chooses which one requests
 * use. Callers run init() once, then read pollBaseUrl, which re-sorts by weight and remembers the
 * chosen entry as currentHost; reduceHostWeight after a failure and resetHostWeight after a
 * success adjust that same entry, so the next read may switch hosts. xDBaseUrl fixes the first
 * request's URL once. A companion replacement table rewrites any returned URL without touching the
 * stored entries.
 */
package com.xd.sdk.common.net

import com.xd.sdk.common.net.config.ApiEndpoint
import com.xd.sdk.common.utils.NetworkUtils
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil

import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 请求Host管理，初始化后可通过 [pollBaseUrl] [resetHostWeight] 和 [reduceHostWeight] 
 * 修改相关轮询逻辑
 *
 */
class HostManager private constructor() {
    /**
     * Guards init() so repeated calls do not add duplicate entries.
     */
    private var initialized = false

    /**
     * 当前轮询使用的host
     */
    private var currentHost: String? = null

    // 首次请求固定使用的host
    private var xdBizBaseUrl: String? = null

    // 主机列表
    private val hostPriorityList = CopyOnWriteArrayList<HostInfo>()

    /**
     * 用于表示请求域名相关信息，根据 [weight] 进行排序，[reduceWeight] 会对当前 [weight]
     * 进行 - 1，[resetWeight] 会重置 [weight] 为默认值
     */
    inner class HostInfo(
        val baseUrl: String, // 请求url
        val isPrimary: Boolean, // 请求url是否为主线路
        val defaultOrder: Int, // 默认排序
    ) {
        /**
         * 当前BaseUrl的权重，默认为0，权重越大优先级越高
         */
        var weight: Int = 0
            private set

        /**
         * 降低权重
         */
        fun reduceWeight() {
            // Stops at Int.MIN_VALUE so repeated failures cannot wrap the weight around to a large
            // positive value.
            if (weight > Int.MIN_VALUE) {
                weight--
            }
        }

        fun resetWeight() {
            weight = 0
        }

        override fun toString(): String {
            return "HostInfo(baseUrl='$baseUrl', primary=$isPrimary, defaultOrder=$defaultOrder, weight=$weight)"
        }
    }

    /**
     * Orders ascending and is later reversed: with equal weights a primary sorts above a
     * non-primary and two primaries fall back to defaultOrder; otherwise the higher weight wins.
     * Example: both at 0 puts the primary first; after one reduction the primary sits at -1 and
     * the backup at 0 leads.
     */
    private val hostComparator = Comparator<HostInfo> { first, second ->
        if (first.weight == second.weight) {
            // 如果权重相同且都是主线路，则按照默认排序进行排序
            if (!first.isPrimary || !second.isPrimary) {
                // 主线路优先，权重相同的情况还是主线路优先
                if (first.isPrimary) {
                    return@Comparator 1
                }
                if (second.isPrimary) {
                    return@Comparator -1
                }
                // 如果都不是主线路则按照权重
                first.weight - second.weight
            } else {
                first.defaultOrder - second.defaultOrder
            }
        } else {
            first.weight - second.weight
        }
    }

    /**
     * 获取当前host对应的HostInfo
     */
    private fun getCurrentHostInfo(): HostInfo? = hostPriorityList.find { hostInfo ->
        hostInfo.baseUrl == currentHost
    }

    /**
     * 根据host的权重进行排序
     */
    private fun sortHost() {
        // Sorts a snapshot copy and then replaces the list's contents with the result.
        val threadChangedHost = ArrayList<HostInfo>()
        threadChangedHost.addAll(hostPriorityList)
        threadChangedHost.sortWith(hostComparator)
        // 反转后权重高（优先级更高）的排在前面
        threadChangedHost.reverse()
        hostPriorityList.clear()
        hostPriorityList.addAll(threadChangedHost)
    }

    /**
     * 获取轮询轮询策略host，在权重排序后，取权重最高的一个
     */
    val pollBaseUrl: String
        @Synchronized get() {
            // Every read re-sorts the list and records the chosen entry's base URL as currentHost.
            // reduceHostWeight and resetHostWeight then act on that entry.
            sortHost()
            // Requires init() first; on an empty list this index throws. currentHost keeps the
            // unreplaced base URL so getCurrentHostInfo can still match the entry.
            val hostInfo = hostPriorityList[0]
            return getReplacedHost(hostInfo.baseUrl).also {
                currentHost = hostInfo.baseUrl
                if (EnvHelper.isLogDebuggable()) {
                    val hostArrayStr = Arrays.toString(hostPriorityList.toTypedArray())
                    XDLogger.d("$TAG ---- getPollBaseUrl: $hostArrayStr")
                }
            }
        }

    /**
     * 获取第一次请求使用的Host Url
     */
    val xDBaseUrl: String
        @Synchronized get() {
            // Computed once from whatever entry leads at the first read; later weight changes or
            // replacement pairs no longer affect it.
            if (xdBizBaseUrl == null) {
                xdBizBaseUrl = getReplacedHost(hostPriorityList[0].baseUrl)
            }
            return xdBizBaseUrl!!
        }

    /**
     * 初始化host列表，只会执行一次
     */
    @Synchronized
    fun init() {
        if (initialized) {
            return
        }
        // Both entries share defaultOrder 0, so their order comes only from weight and the primary
        // flag.
        hostPriorityList.add(HostInfo(ApiEndpoint.MAJOR.getByRegionType(), true, 0))
        hostPriorityList.add(HostInfo(ApiEndpoint.BACKUP.getByRegionType(), false, 0))
        sortHost()
        initialized = true
    }

    /**
     * 根据指定的请求host是否属于动态host列表
     * @param requestHost 指定的host
     * @return 在列表中则返回 true，否则 false
     */
    fun isContainsDynamicHostUrl(requestHost: String): Boolean {
        // Substring match: a bare host name matches any full base URL that contains it.
        return hostPriorityList.find {
            it.baseUrl.contains(requestHost)
        } != null
    }

    /**
     * 降低当前host权重
     */
    fun reduceHostWeight() {
        //在这里选择先判断一下是否有网络
        if (NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            // Nothing is lowered while offline, so failures caused by lost connectivity leave the
            // ranking unchanged; before any poll, currentHost is null and nothing matches.
            getCurrentHostInfo()?.let {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG ---- reduce HostWeight: $it")
                }
                it.reduceWeight()
            }
        }
    }

    /**
     * 重置 [currentHost] 权重
     */
    fun resetHostWeight() {
        // Restores the weight to 0, letting a demoted host compete again on the next poll.
        getCurrentHostInfo()?.let {
            it.resetWeight()
        }
    }

    companion object {
        private const val TAG = "HostManager"

        // 替换 host 表
        private val hostMap: HashMap<String, String> by lazy {
            HashMap()
        }

        /**
         * Single shared instance, created lazily under a lock.
         */
        @JvmStatic
        val instance: HostManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HostManager()
        }

        /**
         * 获取已替换的 host，根据存于 [hostMap] 中的信息判断是否匹配
         *
         * @param originalHost 传入的旧 host
         * @return 当传入的旧 host 信息在 [hostMap] 中存在，则返回其对于的新 host，否则返回传入的旧 host
         */
        @JvmStatic
        fun getReplacedHost(originalHost: String): String {
            // An empty table skips the lookup and returns the input unchanged; a key with a
            // mapping yields its new host.
            if (hostMap.isEmpty()) {
                return originalHost
            }

            return if (hostMap.containsKey(originalHost)) {
                hostMap[originalHost] ?: originalHost
            } else {
                originalHost
            }
        }

        /**
         * 添加 host 替换对
         *
         * @param originalHost 被替换的 host
         * @param newHost      用于替换的 host
         */
        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            hostMap[originalHost] = newHost
        }

        /**
         * 删除 host 替换对
         *
         * @param originalHost 传入的旧 host
         */
        @JvmStatic
        fun removeReplacedHostPair(originalHost: String) {
            hostMap.remove(originalHost)
        }

        /**
         * 清空 host 替换表
         */
        @JvmStatic
        fun clearReplacedHostPair() {
            hostMap.clear()
        }
    }
}
