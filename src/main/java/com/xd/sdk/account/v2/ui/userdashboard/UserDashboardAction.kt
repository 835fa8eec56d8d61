/*
 * Lists the actions the dashboard screen can send to its view model.
 */
package com.xd.sdk.account.v2.ui.userdashboard

sealed interface UserDashboardAction {

    object LoadData : UserDashboardAction
}
