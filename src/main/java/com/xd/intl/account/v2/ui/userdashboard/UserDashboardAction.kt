/*
 * Commands the dashboard view model accepts; loading data is the only one.
 */
package com.xd.intl.account.v2.ui.userdashboard

sealed interface UserDashboardAction {

    object LoadData : UserDashboardAction
}
