/*
 * Keeps an ordered list of gateway hosts, picks one for requests and demotes hosts that fail.
 * init() fills the list once for the configured region with one primary and one secondary entry,
 * and it must run before either base-URL getter reads index 0. getPollBaseUrl() re-sorts the list
 * and records the chosen host. reduceHostWeight() and resetHostWeight() then adjust that recorded
 * entry, so the next poll may choose a different host. A shared companion map can redirect any
 * host URL before it is returned.
 */
package com.xd.intl.common.net

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

class HostManager {

    /**
     * Kept sorted so that index 0 is the preferred host. Copy-on-write lets
     * isContainsDynamicHostUrl read it without the lock.
     */
    private val hostPriorityList = CopyOnWriteArrayList<HostInfo>()

    /**
     * Filled on the first getXDBaseUrl() call and never cleared here.
     */
    private var xdBizBaseUrl: String? = null
    private var currentHost: String? = null // 当前轮询获取的host url

    @Synchronized
    fun init() {
        // Repeated calls return early, so the list never gets duplicate entries.
        if (initialized) {
            return
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-cn-prod-gateway.example",
                    true,
                    0
                )
            )
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-cn-prod-gateway2.example",
                    false,
                    0
                )
            )
        } else {
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-os-prod-gateway.example",
                    true,
                    0
                )
            )
            hostPriorityList.add(
                HostInfo(
                    "https://sdk-os-prod-gateway2.example",
                    false,
                    0
                )
            )
        }
        // All weights start at 0, so this sort puts the primary entry first.
        sortHost()

        initialized = true
    }

    /**
     * Matches on the pre-replacement URL stored by getPollBaseUrl. Returns null before any poll.
     */
    private fun getCurrentHostInfo(): HostInfo? {
        hostPriorityList.forEach {
            if (it.baseUrl == currentHost) {
                return it
            }
        }
        return null
    }

    /**
     * Does a substring match against the original base URLs, not against their replacements.
     */
    fun isContainsDynamicHostUrl(requestHost: String): Boolean {
        return hostPriorityList.any {
            it.baseUrl.contains(requestHost)
        }
    }

    /**
     * Sorts a copy in ascending order, reverses it so the highest-ranked host comes first, and
     * then refills the list.
     */
    private fun sortHost() {
        val temIntList: MutableList<HostInfo> = ArrayList()
        temIntList.addAll(hostPriorityList)
        temIntList.sortWith(hostComparator)
        temIntList.reverse()
        hostPriorityList.clear()
        hostPriorityList.addAll(temIntList)
    }

    /**
     * Re-sorts on every call so earlier weight changes take effect. It throws if init() has not
     * filled the list. The chosen entry's base URL (before host replacement) is recorded so
     * reduce/reset act on it.
     */
    @Synchronized
    fun getPollBaseUrl(): String {
        sortHost()
        var host: String = hostPriorityList[0].baseUrl
        currentHost = host
        host = getReplacedHost(host)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("$TAG ---- getPollBaseUrl: ${hostPriorityList.toArray().contentToString()}")
        }
        return host
    }

    @Synchronized
    fun getXDBaseUrl(): String {
        // Unlike getPollBaseUrl, this picks the top host only once, so later weight changes don't
        // alter the cached value.
        var host = xdBizBaseUrl
        if (host == null) {
            host = hostPriorityList[0].baseUrl.let {
                getReplacedHost(it)
            }
            xdBizBaseUrl = host
        }
        return host
    }

    fun reduceHostWeight() {
        // Failures while the device is offline leave weights untouched, so losing connectivity
        // doesn't demote a host.
        if (NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            getCurrentHostInfo()?.let {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("$TAG ---- reduce HostWeight: $it")
                }
                it.reduceWeight()
            }
        }
    }

    /**
     * Puts the polled host back at weight 0, level with hosts that were never demoted.
     */
    fun resetHostWeight() {
        getCurrentHostInfo()?.let {
            it.resetWeight()
        }
    }

    private var initialized = false

    inner class HostInfo(
        val baseUrl: String,
        val isPrimary: Boolean, // 是否是主地址，主地址优先级高
        val defaultOrder: Int, // 默认排序值
    ) {

        var weight: Int = 0
            private set

        fun reduceWeight() {
            // The floor at Integer.MIN_VALUE keeps the decrement from wrapping around to a large
            // positive weight.
            if (weight > Integer.MIN_VALUE) {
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


    companion object {

        private const val TAG = "HostManager"

        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HostManager() }

        /**
         * Orders by weight first. At equal weight, a primary host ranks above a non-primary one,
         * and two primaries fall back to defaultOrder. Example: a primary at weight -1 against a
         * secondary at 0 gives -1 - 0 < 0, so after sortHost reverses the list, the secondary is
         * polled first.
         */
        private val hostComparator = Comparator<HostInfo> { o1, o2 ->
            if (o1.weight == o2.weight) {
                if (o1.isPrimary && o2.isPrimary) {
                    o1.defaultOrder - o2.defaultOrder
                } else if (o1.isPrimary) {     // 主地址优先级高
                    return@Comparator 1
                } else if (o2.isPrimary) {
                    return@Comparator -1
                } else {
                    o1.weight - o2.weight
                }
            } else {
                o1.weight - o2.weight
            }
        }

        /**
         * Maps an original host URL to the URL actually handed out. It is shared by all
         * HostManager instances.
         */
        private val hostMap: HashMap<String, String> by lazy { HashMap<String, String>() }


        @JvmStatic
        fun addReplacedHostPair(originalHost: String, newHost: String) {
            hostMap[originalHost] = newHost
        }

        @JvmStatic
        fun removeReplacedHostPair(originalHost: String) {
            hostMap.remove(originalHost)
        }

        @JvmStatic
        fun clearReplacedHostPair() {
            hostMap.clear()
        }

        @JvmStatic
        fun getReplacedHost(originalHost: String): String {
            // Returns the mapped URL only when a mapping exists; otherwise the input comes back
            // unchanged.
            return if (!hostMap.isNullOrEmpty() && hostMap.containsKey(originalHost)) {
                hostMap[originalHost] ?: originalHost
            } else {
                originalHost
            }
        }
    }

}
