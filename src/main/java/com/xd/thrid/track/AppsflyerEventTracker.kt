/*
 * Sends the SDK's analytics events to the AppsFlyer SDK. Construction initialises and starts the
 * AppsFlyer singleton with the given dev key, and attaches debug logging and a conversion listener
 * only in debuggable builds. Every tracking method funnels into logEvent, which reports against
 * the application context from LifeUtil rather than the construction context. Steps are wrapped in
 * runCatching, so AppsFlyer failures are logged as warnings instead of thrown to the caller. Most
 * events use fixed AppsFlyer-style af_ names, while trackEvent passes the caller's name and
 * parameters through.
 */
package com.xd.thrid.track

import android.content.Context

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.core.analytics.IEventTracker
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.LifeUtil

class AppsflyerEventTracker(context: Context, devKey: String) : IEventTracker {

    /**
     * Runs once per instance. Creating a second tracker calls init and start on the same shared
     * singleton again.
     */
    init {
        runCatching {
            // Attribution callbacks are only registered in debuggable builds, for logging
            val conversionListener = if (EnvHelper.isLogDebuggable()) {
                AppsFlyerLib.getInstance().setDebugLog(true)
                object : AppsFlyerConversionListener {
                    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                        XDLogger.d("Appsflyer -> onAppOpenAttribution: ${attributionData?.toString()}")
                    }

                    override fun onAttributionFailure(errorMessage: String?) {
                        XDLogger.d("Appsflyer -> onAttributionFailure: $errorMessage")
                    }

                    override fun onConversionDataFail(errorMessage: String?) {
                        XDLogger.d("Appsflyer -> onConversionDataFail: $errorMessage")
                    }

                    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                        XDLogger.d("Appsflyer -> onConversionDataSuccess: ${conversionData?.toString()}")
                    }
                }
            } else {
                null
            }
            // init receives the application context, while start receives the context passed to
            // the constructor. A null listener means no attribution callbacks reach this code.
            AppsFlyerLib.getInstance().init(devKey, conversionListener, context.getApplicationContext())
            AppsFlyerLib.getInstance().start(context)
        }.onFailure {
            XDLogger.w("Appsflyer init failed: ${it.message}")
        }
    }

    /**
     * Catches and logs any AppsFlyer exception itself. As a result, the outer runCatching in
     * callers mostly guards the building of their parameter maps.
     */
    private fun logEvent(eventName: String, params: Map<String, Any?>) {
        runCatching {
            AppsFlyerLib.getInstance().logEvent(LifeUtil.getApp(), eventName, params)
        }.onFailure {
            XDLogger.w("Appsflyer logEvent failed: ${it.message}")
        }
    }

    override fun setUserId(userId: String) {
        runCatching {
            logEvent("tds_user_with_id", emptyMap())
        }.onFailure {
            XDLogger.w("Appsflyer setUserId failed: ${it.message}")
        }
    }

    override fun trackAchievement() {
        runCatching {
            logEvent("tds_archivement", emptyMap())
        }.onFailure {
            XDLogger.w("Appsflyer trackAchievement failed: ${it.message}")
        }
    }

    override fun trackCompletedTutorial() {
        runCatching {
            logEvent(
                "af_tutorial_completion",
                mapOf("af_tutorial_id" to "TUTORIAL_ID")
            )
        }.onFailure {
            XDLogger.w("Appsflyer trackTutorialCompletion failed: ${it.message}")
        }
    }

    override fun trackCreateRole() {
        // Has no outer runCatching and relies only on logEvent's own handling.
        logEvent("af_create_role", emptyMap())
    }

    override fun trackEvent(eventName: String, params: Map<String, Any?>) {
        // Parameters reach AppsFlyer exactly as given, including null values. No filtering by type
        // happens here.
        logEvent(eventName, params)
    }

    override fun trackPurchaseEvent(orderId: String, productId: String, revenue: String, currency: String, quantity: String) {
        runCatching {
            // All purchase values stay strings, so a revenue of "0.99" is sent as text, and
            // AppsFlyer is left to interpret it.
            logEvent(
                "af_purchase",
                mapOf(
                    "af_order_id" to orderId,
                    "af_content_id" to productId,
                    "af_revenue" to revenue,
                    "af_currency" to currency,
                    "af_quantity" to quantity
                )
            )
        }.onFailure {
            XDLogger.w("Appsflyer trackPurchase failed: ${it.message}")
        }
    }

    override fun trackRole(roleInfo: RoleInfo) {
        runCatching {
            // Each call reports af_level_achieved with the current roleLevel. No comparison with
            // an earlier level is made.
            logEvent(
                "af_level_achieved",
                mapOf("af_level" to roleInfo.roleLevel)
            )
        }.onFailure {
            XDLogger.w("Appsflyer trackLevelUpdate failed: ${it.message}")
        }
    }
}
