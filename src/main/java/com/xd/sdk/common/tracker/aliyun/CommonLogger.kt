/*
 * Writes SDK-common diagnostic events to the Aliyun cloud log through CloudLogHelper, using one
 * shared instance. Each public event method first sets a new random session id, builds the base
 * properties from it, adds its own fields and then logs. Both methods are synchronized because
 * they share eventSessionId across that whole sequence.
 */
package com.xd.sdk.common.tracker.aliyun

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties
import java.util.UUID

class CommonLogger {
  private var eventSessionId: String = ""

  /**
   * 记录 URL 处理事件，scheme 与 host 均为空时不记录
   */
  @Synchronized
  fun onHandleUrl(scheme: String?, host: String?) {
    // An event is logged when either part is non-empty; for example, a null scheme with host "pay"
    // is still recorded.
    if (!scheme.isNullOrEmpty() || !host.isNullOrEmpty()) {
      eventSessionId = UUID.randomUUID().toString()
      val cloudLogProperties = generateCloudLogProperties()
      cloudLogProperties.set("scheme", scheme)
      cloudLogProperties.set("host", host)
      logEvent("sdkcommon_handle_url", cloudLogProperties)
    }
  }

  /**
   * 上报未捕获异常
   */
  @Synchronized
  fun reportUncaughtException(reason: String) {
    eventSessionId = UUID.randomUUID().toString()
    val cloudLogProperties = generateCloudLogProperties()
    cloudLogProperties.set("reason", reason)
    logEvent("sdkcommon_uncaught_exception", cloudLogProperties)
  }

  private fun generateCloudLogProperties(): CloudLogProperties {
    val properties = CloudLogProperties()
    properties.set("tag", LOG_TAG)
    properties.set("event_session_id", eventSessionId)
    return properties
  }

  private fun logEvent(name: String, properties: CloudLogProperties) {
    // logid joins the session id, the event name and the current milliseconds with no separator,
    // for example "<uuid>sdkcommon_handle_url1700000000000".
    properties.set("logid", eventSessionId + name + System.currentTimeMillis())
    properties.set("name", name)
    CloudLogHelper.logEvent(properties)
  }

  companion object {
    private const val LOG_TAG = "sdkcommon"

    @Volatile
    private var _instance: CommonLogger? = null

    @JvmStatic
    fun getInstance(): CommonLogger {
      // Double-checked locking: the volatile read skips the lock once the instance exists, and the
      // second check inside the lock stops two threads from each creating one.
      return _instance
        ?: synchronized(this) {
          _instance ?: CommonLogger().also { _instance = it }
        }
    }
  }
}
