/*
 * Builds an XDGRegionInfo that holds a country code, a tag naming its source and the default time
 * zone id. getLocalLocationParam prefers the SIM country from TelephonyManager and falls back to
 * the first system locale. getLocalLocationParamWithoutDeviceInfo skips telephony and uses only
 * the locale.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.xd.intl.common.bean.XDGRegionInfo
import java.util.Locale
import java.util.TimeZone

/**
 * 获取本地位置信息
 */
object LocationUtils {

    /**
     * 获取本地位置信息
     */
    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val xdgRegionInfo = XDGRegionInfo()
        var regionCode: String? = null
        val telephonyManager =
            context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Without a TelephonyManager neither source is tried, so only the time zone gets set.
        if (telephonyManager != null) {
            regionCode = telephonyManager.simCountryIso
            // An empty SIM country counts as missing, so the locale fallback runs.
            if (regionCode == null || regionCode.isEmpty()) {
                regionCode = null
            }
            if (regionCode != null) {
                xdgRegionInfo.countryCode = regionCode
                xdgRegionInfo.locationInfoType = "sim"
            } else {
                // Fall back to the system locale when there is no SIM country
                val locale: Locale? = try {
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                } catch (e: Exception) {
                    Locale.getDefault()
                }
                regionCode = locale?.country
                // A null locale leaves the country code and source unset. A locale with no region
                // gives an empty country, which is still stored and tagged as locale.
                if (regionCode != null) {
                    xdgRegionInfo.countryCode = regionCode
                    xdgRegionInfo.locationInfoType = "locale"
                }
            }
        }
        // The time zone is filled on every path, even when no country was found.
        xdgRegionInfo.timeZone = TimeZone.getDefault().id
        return xdgRegionInfo
    }

    /**
     * 获取本地位置信息，不会检测设备信息
     */
    fun getLocalLocationParamWithoutDeviceInfo(context: Context): XDGRegionInfo {
        val xdgRegionInfo = XDGRegionInfo()
        var regionCode: String? = null
        // Same locale lookup and fallback as in getLocalLocationParam, with the result tagged as
        // locale.
        val locale: Locale? = try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        } catch (e: Exception) {
            Locale.getDefault()
        }
        regionCode = locale?.country
        if (regionCode != null) {
            xdgRegionInfo.countryCode = regionCode
            xdgRegionInfo.locationInfoType = "locale"
        }
        xdgRegionInfo.timeZone = TimeZone.getDefault().id
        return xdgRegionInfo
    }
}
