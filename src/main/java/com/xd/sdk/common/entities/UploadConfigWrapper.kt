package com.xd.sdk.common.entities

import com.xd.sdk.common.XDConfig

/**
 * 包装 [XDConfig]
 *
 */

data class UploadConfigWrapper(
    val xdConfig: XDConfig
)
