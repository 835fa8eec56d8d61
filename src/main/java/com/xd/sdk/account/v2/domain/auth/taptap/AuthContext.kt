/*
 * Carries the activity, the requested permissions and the result callback that the auth features
 * read, all fixed at construction.
 */
package com.xd.sdk.account.v2.domain.auth.taptap

import android.app.Activity
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper

class AuthContext(
    val activity: Activity,
    val permissions: Array<String>,
    val callback : LoginCallbackWrapper
)
