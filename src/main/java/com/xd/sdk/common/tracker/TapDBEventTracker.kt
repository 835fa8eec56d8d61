/*
 * Sends user, role and custom events to TapDB through TapSDKWrapper and drops the create-role,
 * tutorial and purchase events. The trackOnRoleId flag in the XDConfigManager config decides which
 * id becomes the TapDB user. When the flag is true, setUserId does nothing and trackRole sets the
 * user from the role id instead. Wrapper failures are logged rather than thrown, except for the
 * final role report in trackRole.
 */
package com.xd.sdk.common.tracker

import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.analytics.IEventTracker
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import org.json.JSONObject

class TapDBEventTracker : IEventTracker {
  override fun trackCreateRole() = Unit // TapDB 不上报此事件

  override fun trackCompletedTutorial() = Unit // TapDB 不上报此事件

  override fun trackPurchaseEvent(
    orderId: String, productId: String, revenue: String, currency: String, quantity: String
  ) = Unit // TapDB 不上报此事件

  override fun setUserId(userId: String) {
    // A missing config or flag gives null, which counts as false, so the account id is used.
    val trackOnRoleId =
      XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.trackOnRoleId
    if (trackOnRoleId == true) {
      XDLogger.w("trackUser skip trackOnRoleId is true")
      return
    }
    if (userId.isEmpty()) {
      XDLogger.w("trackUser skip userId is empty")
      return
    }
    runCatching {
      // Device login properties may be null and are passed on as they are.
      val properties =
        XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.deviceLoginProperties
      XDLogger.i("trackUser with Properties: $properties")
      TapSDKWrapper.trackUserId(userId, properties)
    }.onFailure {
      XDLogger.w("setUserId failed: ${it.message}")
    }
  }

  override fun trackAchievement() {
    runCatching {
      TapSDKWrapper.trackEvent("tds_archivement")
    }.onFailure {
      XDLogger.w("trackAchievement failed: ${it.message}")
    }
  }

  override fun trackEvent(eventName: String, params: Map<String, Any?>) {
    runCatching {
      // An empty map sends null instead of an empty JSONObject.
      TapSDKWrapper.trackEvent(
        eventName, if (params.isEmpty()) null else JSONObject(params)
      )
    }.onFailure {
      XDLogger.w("trackEvent failed: ${it.message}")
    }
  }

  override fun trackRole(roleInfo: RoleInfo) {
    val trackOnRoleId =
      XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.trackOnRoleId
    if (trackOnRoleId == true) {
      runCatching {
        // A null role id becomes empty and is skipped, so the user id stays as it was.
        val roleId = roleInfo.roleId.orEmpty()
        if (roleId.isNotEmpty()) {
          val properties =
            XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.tapDBConfig?.deviceLoginProperties
          XDLogger.i("track Role User with Properties: $properties")
          TapSDKWrapper.trackUserId(roleId, properties)
        } else {
          XDLogger.w("trackRole skip roleId, cause it is empty")
        }
      }.onFailure {
        XDLogger.w("trackRole setUserId failed: ${it.message}")
      }
    }
    // This runs whatever the flag is and sits outside runCatching, so an exception from the
    // wrapper here reaches the caller. Null role fields are sent as empty strings.
    TapSDKWrapper.trackRole(
      roleInfo.roleId.orEmpty(),
      roleInfo.roleName.orEmpty(),
      roleInfo.roleLevel,
      roleInfo.serverId.orEmpty()
    )
  }
}
