package com.xd.intl.account.v2.model

import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single

/**
 * Emits xdgUser whenever the token Single or TDS user creation fails, so this step never fails
 * login.
 */
fun Single<TapSessionToken>.mapToXDGUser(xdgUser: XDGUser): Single<XDGUser> {
    // A TDS user is created only when its class is available and its id differs from xdgUser.id.
    return if (TapSDKHelper.hasTDSUserClz() &&
        !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)
    ) {
        this.flatMap {
            TapSDKHelper.createTDSUserWithSessionToken(it.sessionToken, xdgUser.id)
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }
    } else {
        Single.just(xdgUser)
    }
}
