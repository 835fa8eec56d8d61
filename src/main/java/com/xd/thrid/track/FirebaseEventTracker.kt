/*
 * Sends the SDK's analytics events to Firebase Analytics. Each method looks up the
 * FirebaseAnalytics instance for the application context from LifeUtil on every call instead of
 * holding one. It then builds a Bundle of parameters where needed and logs one event. Exceptions
 * are caught by runCatching, so none reach the caller. Fixed events use Firebase names such as
 * purchase, level_up and tutorial_complete, alongside custom tds_ names.
 */
package com.xd.thrid.track

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.core.analytics.IEventTracker
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil

import java.io.Serializable

class FirebaseEventTracker : IEventTracker {
    override fun setUserId(userId: String) {
        runCatching {
            FirebaseAnalytics.getInstance(LifeUtil.getApp()).logEvent("tds_user_with_id", null)
        }.onFailure {
            XDLogger.w("FirebaseAnalytics setUserId failed: ${it.message}")
        }
    }

    override fun trackAchievement() {
        runCatching {
            FirebaseAnalytics.getInstance(LifeUtil.getApp()).logEvent("tds_archivement", null)
        }.onFailure {
            XDLogger.w("FirebaseAnalytics trackAchievement failed: ${it.message}")
        }
    }

    override fun trackCompletedTutorial() {
        runCatching {
            FirebaseAnalytics.getInstance(LifeUtil.getApp()).logEvent("tutorial_complete", null)
        }.onFailure {
            XDLogger.w("FirebaseAnalytics trackCompletedTutorial failed: ${it.message}")
        }
    }

    override fun trackCreateRole() {
        runCatching {
            FirebaseAnalytics.getInstance(LifeUtil.getApp()).logEvent("tds_create_role", null)
        }.onFailure {
            XDLogger.w("FirebaseAnalytics trackCreateRole failed: ${it.message}")
        }
    }

    override fun trackEvent(eventName: String, params: Map<String, Any?>) {
        runCatching {
            val instance = FirebaseAnalytics.getInstance(LifeUtil.getApp())
            val bundle = Bundle().apply {
                // Types are matched in order. Strings and the boxed numbers and Booleans, which
                // are also Serializable, get their typed put before the general Serializable case.
                // Nulls and other types are skipped with a warning, so {"a" to 1, "b" to null}
                // yields a bundle holding only a=1.
                params.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key, value)
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is Float -> putFloat(key, value)
                        is Double -> putDouble(key, value)
                        is Boolean -> putBoolean(key, value)
                        is Serializable -> putSerializable(key, value)
                        else -> XDLogger.w("Unsupported value type: $value")
                    }
                }
            }
            // An empty params map still logs the event, with an empty bundle.
            instance.logEvent(eventName, bundle)
        }.onFailure {
            XDLogger.w("FirebaseAnalytics trackEvent failed: ${it.message}")
        }
    }

    override fun trackPurchaseEvent(orderId: String, productId: String, revenue: String, currency: String, quantity: String) {
        runCatching {
            // Price and quantity are put as strings, exactly as the caller formatted them, rather
            // than as numbers.
            FirebaseAnalytics.getInstance(LifeUtil.getApp()).logEvent("purchase", Bundle().apply {
                putString("transaction_id", orderId)
                putString("item_id", productId)
                putString("price", revenue)
                putString("currency", currency)
                putString("quantity", quantity)
            })
        }
    }

    /**
     * Logs level_up with the current roleLevel on every call.
     */
    override fun trackRole(roleInfo: RoleInfo) {
        runCatching {
            FirebaseAnalytics.getInstance(LifeUtil.getApp()).logEvent("level_up", Bundle().apply {
                // roleLevel is an Int, widened to a long.
                putLong("level", roleInfo.roleLevel.toLong())
            })
        }.onFailure {
            XDLogger.w("FirebaseAnalytics trackRole failed: ${it.message}")
        }
    }
}
