/*
 * Builds an XDGRegionInfo holding a country code and the default time-zone id.
 * getLocalLocationParam prefers the SIM country code and falls back to the first system locale,
 * recording which source it used in locationInfoType. getLocalLocationParamWithoutDeviceInfo reads
 * only the locale.
 */
package com.xd.sdk.common.utils

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.xd.sdk.common.bean.XDGRegionInfo
import java.util.Locale
import java.util.TimeZone

object LocationUtils {

    /**
     * 获取国家代码
     */
    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val xdgRegionInfo = XDGRegionInfo()
        // If the telephony service is unavailable, the whole lookup is skipped and the result
        // carries only the time zone, with no country code or type.
        val manager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var countryCode: String? = null
        manager?.let {
            //获取SIM卡中国家码
            countryCode = it.simCountryIso
            //判断获取的国家码是否合法
            if (countryCode?.isEmpty() == true) {
                countryCode = null
            }
            //手机SIM卡里面没有国家码的情况下，则通过地区语言进行获取
            if (countryCode == null) {
                //获取当前系统语言对应的国家码（如:中国CN）
                countryCode = try {
                    // Reading the first system locale may throw, in which case the default locale
                    // is used; the type is set only when a country value results.
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                } catch (e: Exception) {
                    Locale.getDefault()
                }?.country
                //判断当前系统语言对应的国家码是否存在
                if (countryCode != null) {
                    xdgRegionInfo.locationInfoType = "locale"
                }
            } else {
                xdgRegionInfo.locationInfoType = "sim"
            }
        }
        return xdgRegionInfo.apply {
            countryCode?.let {
                // countryCode stays unset on the result when no source gave a value.
                this.countryCode = countryCode
            }
            this.timeZone = TimeZone.getDefault().id
        }
    }

    /**
     * 获取国家代码(仅通过地区语言获取)
     */
    fun getLocalLocationParamWithoutDeviceInfo(): XDGRegionInfo {
        val xdgRegionInfo = XDGRegionInfo()
        var countryCode: String? = null
            // 获取系统地区
        countryCode = try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        } catch (e: Exception) {
            Locale.getDefault()
        }?.country
            //判断当前系统语言对应的国家码是否存在
        if (countryCode != null) {
            xdgRegionInfo.locationInfoType = "locale"
        }

        return xdgRegionInfo.apply {
            countryCode?.let{
                xdgRegionInfo.countryCode = countryCode
            }
            this.timeZone = TimeZone.getDefault().id
        }
    }
}
