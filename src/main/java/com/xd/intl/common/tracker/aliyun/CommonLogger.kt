/*
 * Sends cloud log events through CloudLogHelper from a lazily created singleton. Each report
 * starts a new random session id and builds properties carrying the tag and that id. It adds its
 * own fields, and logEvent then stamps a logid and a name. The reporting methods are synchronized,
 * so the session id cannot change partway through an event.
 */
package com.xd.intl.common.tracker.aliyun

import kotlin.jvm.JvmStatic

import java.util.UUID

class CommonLogger {

    private var eventSessionId: String = ""

    companion object {
        private const val LOG_TAG = "sdkcommon"
        @Volatile
        private var _instance: CommonLogger? = null
        @JvmStatic
        fun getInstance(): CommonLogger {
            // Double-checked locking: the volatile field lets later calls skip the lock once the
            // instance exists.
            return _instance ?: kotlin.synchronized(this) {
                _instance ?: CommonLogger().also {
                    _instance = it
                }
            }
        }
    }

    private fun generateCloudLogProperties(): CloudLogProperties {
        return CloudLogProperties().apply {
            this["tag"] = LOG_TAG
            this["event_session_id"] = eventSessionId
        }
    }

    private fun logEvent(eventName: String, properties: CloudLogProperties) {
        properties["logid"] = "${eventSessionId}$eventName${System.currentTimeMillis()}"
        properties["name"] = eventName
        CloudLogHelper.logEvent(properties)
    }

    @Synchronized
    fun onHandleUrl(scheme: String?, host: String?) {
        // An event is logged when either the scheme or the host is non-empty. If both are null or
        // empty, nothing is logged and the session id is kept.
        if (!scheme.isNullOrEmpty() || !host.isNullOrEmpty()) {
            eventSessionId = UUID.randomUUID().toString()
            val properties = generateCloudLogProperties()
            properties["scheme"] = scheme
            properties["host"] = host
            logEvent("sdkcommon_handle_url", properties)
        }
    }

    @Synchronized
    fun reportUncaughtException(reason: String) {
        eventSessionId = UUID.randomUUID().toString()
        val properties = generateCloudLogProperties()
        properties["reason"] = reason
        logEvent("sdkcommon_uncaught_exception", properties)
    }
}
