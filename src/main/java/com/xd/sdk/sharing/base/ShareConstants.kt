/*
 * Share constants: Action values name a share's outcome, and Code values are negative failure
 * codes passed to callbacks.
 */
package com.xd.sdk.sharing.base

object ShareConstants {

    object Action {
        const val ACTION_SHARE_FAILED = -2
        const val ACTION_SHARE_CANCEL = -1
        const val ACTION_SHARE_SUCCESS = 0
    }

    object Code {
        const val CODE_PARAM_INVALID = -1
        const val CODE_TARGET_PLATFORM_NOT_INSTALL = -3
        const val CODE_SHARE_FAILED = -4
    }
}
