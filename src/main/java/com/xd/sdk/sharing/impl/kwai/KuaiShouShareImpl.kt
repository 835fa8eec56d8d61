/*
 * Shares a single video or picture to the KuaiShou apps through the KwaiOpenAPI SDK. checkValid
 * checks the configured app id, the installation and the media. It then creates the KwaiOpenAPI
 * instance with its config and a listener that turns the SDK's response code into a ShareResult.
 * doShare depends on that instance: it builds a request with the media URI and tags, sends it, and
 * marks ShareManager.shouldCancelShareOnResume while the response is pending. Every result goes
 * through sendResult, which also drops the listener and the instance, so each share needs a fresh
 * checkValid.
 */
package com.xd.sdk.sharing.impl.kwai

import android.app.Activity
import android.content.Intent
import com.kwai.opensdk.sdk.model.base.BaseReq
import com.kwai.opensdk.sdk.model.base.BaseResp
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SinglePictureEdit
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.sharing.base.AbsShare
import com.xd.sdk.sharing.base.ISharePlatformParam
import com.xd.sdk.sharing.base.SharePlatformType
import com.xd.sdk.sharing.base.ShareResult
import com.xd.sdk.sharing.callback.InternalCallback
import com.xd.sdk.sharing.impl.ShareManager
import com.xd.sdk.sharing.util.ShareInternalUtility

class KuaiShouShareImpl : AbsShare() {
    /**
     * Created in checkValid and set to null by sendResult. While it is null, the request's
     * sessionId is null and doShare's send counts as failed, which is reported as -4.
     */
    private var kwaiOpenAPI: KwaiOpenAPI? = null

    private fun generateShareReq(activity: Activity, param: KuaiShouShareParam): BaseReq? {
        // Each tag gets a leading # unless it already has one, and the tags are joined with no
        // separator. For example, [game, #fun] becomes #game#fun. Null tags give a null tag
        // string.
        val tagSuffix: String? = param.tags?.joinToString("") {
            if (it.startsWith("#")) it else "#$it"
        }
        // A non-empty videoUrl builds a SingleVideoEdit request. Otherwise a non-empty imageUrl,
        // or failing that the cached image file path, builds a SinglePictureEdit request. With
        // none of them the result is null.
        val req: BaseReq? = if (!param.videoUrl.isNullOrEmpty()) {
            SingleVideoEdit.Req().apply {
                this.transaction = "SingleVideoEdit"
                val mediaUriString = getMediaUriString(activity, param.videoUrl)
                if (mediaUriString != null) {
                    // 初始化 Req 的分享参数
                    val shareInfo = PostShareMediaInfo().apply {
                        this.mMultiMediaAssets = arrayListOf(mediaUriString)
                        this.mTag = tagSuffix
                    }
                    this.mediaInfo = shareInfo
                }
            }
        } else if (!param.imageUrl.isNullOrEmpty()) {
            SinglePictureEdit.Req().apply {
                this.transaction = "SinglePictureEdit"
                val mediaUriString = getMediaUriString(activity, param.imageUrl)
                if (mediaUriString != null) {
                    val shareInfo = PostShareMediaInfo().apply {
                        this.mMultiMediaAssets = arrayListOf(mediaUriString)
                        this.mTag = tagSuffix
                    }
                    this.mediaInfo = shareInfo
                }
            }
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            SinglePictureEdit.Req().apply {
                this.transaction = "SinglePictureEdit"
                val mediaUriString =
                    getMediaUriString(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
                if (mediaUriString != null) {
                    val shareInfo = PostShareMediaInfo().apply {
                        this.mMultiMediaAssets = arrayListOf(mediaUriString)
                        this.mTag = tagSuffix
                    }
                    this.mediaInfo = shareInfo
                }
            }
        } else {
            null
        }
        // The session id and the target platform list are set on whichever request was built. The
        // same two platform names are checked when granting read access.
        return req?.apply {
            this.sessionId = kwaiOpenAPI?.openAPISessionId
            this.setPlatformArray(arrayOf("kwai_app", "nebula_app"))
        }
    }

    // 先将 allUri 转换为可被快手app读取的
    private fun getMediaUriString(activity: Activity, allUri: String?): String? {
        // Gets the listed KuaiShou apps that are installed. Read permission on the converted URI
        // goes only to the package of the first one.
        val availablePlatformList = KwaiPlatformUtil.validateAppInstalled(activity,
            arrayOf("kwai_app", "nebula_app")
        )
        if (availablePlatformList.isNotEmpty()) {
            val shareUri = ShareInternalUtility.getMediaUri(activity, allUri) { uri ->
                activity.grantUriPermission(
                    KwaiPlatformUtil.getPlatformPackageName(availablePlatformList[0]),
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            if (shareUri != null) {
                return shareUri.toString()
            }
        }
        // When no listed app is installed, or getMediaUri returns null, the original path string
        // is passed on unchanged.
        return allUri
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        kwaiOpenAPI?.removeKwaiAPIEventListerer()
        kwaiOpenAPI = null
        // Resetting the flag after any result pairs with doShare setting it once a request is
        // sent.
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // The app id comes from XDConfig and is checked before anything else, because the API
        // instance below is configured with it.
        val appId = XDConfigManager.getInstance().xdConfig?.kwaiConfig?.appId
        if (appId.isNullOrEmpty()) {
            sendResult(
                callback = callback,
                result = ShareResult.Failed(
                    -1,
                    "KuaiShou app_id not found, check XDConfig.json file"
                )
            )
            return false
        }

        if (!ShareInternalUtility.isAppInstalled(
                activity,
                SharePlatformType.KuaiShou
            )
        ) {
            sendResult(
                callback = callback,
                result = ShareResult.Failed(
                    -3,
                    "KuaiShou is not installed"
                )
            )
            return false
        }

        if (shareParam is KuaiShouShareParam) {
            // Only null counts as missing here, while generateShareReq skips empty strings. So an
            // empty videoUrl and imageUrl with no cached path pass this check, then fail in
            // doShare as an invalid param.
            if (shareParam.videoUrl == null && shareParam.imageUrl == null &&
                ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                sendResult(
                    callback = callback,
                    result = ShareResult.Failed(
                        -1,
                        "KuaiShou share param is empty"
                    )
                )
                return false
            }
        }

        // The instance is rebuilt on each check, so the listener below captures this call's
        // callback.
        kwaiOpenAPI = KwaiOpenAPI(activity).apply {
            setOpenSdkConfig(
                OpenSdkConfig.Builder()
                    // SDK尝试拉起的app未安装时，是否需要跳转到market
                    .setGoToMargetAppNotInstall(false)
                    // 配置SDK尝试拉起包名的app时，如果目标app的版本不能满足，是否需要跳转到market
                    .setGoToMargetAppVersionNotSupport(false)
                    // 配置设置跳转到具体的app请求时是否加入Intent.FLAG_ACTIVITY_NEW_TASK
                    .setSetNewTaskFlag(true)
                    // 配置设置跳转到具体的app请求时是否加入Intent.FLAG_ACTIVITY_CLEAR_TASK
                    .setSetClearTaskFlag(true)
                    // 是否展示默认Loading页
                    .setShowDefaultLoading(false)
                    .build()
            )

            // 更新快手AppId
            updateKwaiAppId(appId)
            addKwaiAPIEventListerer { resp: BaseResp ->
                XDLogger.i("KuaiShou Share onRespResult: "
                        + resp.errorCode + ", " + resp.errorMsg
                )
                // SDK codes map to ShareResult as follows: 1 to Success, the two commented codes
                // to -3 and to Cancel, and any other code to Failed -4 with the SDK code and
                // message.
                when (resp.errorCode) {
                    -1005 -> {
                        //未安装快手
                        sendResult(
                            callback = callback,
                            result = ShareResult.Failed(
                                -3,
                                "KuaiShou is not installed"
                            )
                        )
                    }

                    -1 -> {
                        //用户取消
                        sendResult(
                            callback = callback,
                            result = ShareResult.Cancel
                        )
                    }

                    1 -> {
                        sendResult(
                            callback = callback,
                            result = ShareResult.Success(false)
                        )
                    }

                    else -> {
                        sendResult(
                            callback = callback,
                            result = ShareResult.Failed(
                                -4,
                                "KuaiShou share failed, code: ${resp.errorCode}, msg: ${resp.errorMsg ?: ""}"
                            )
                        )
                    }
                }
            }
        }

        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // A null request means there was no usable media, and it is reported as -1.
        generateShareReq(activity, shareParam as KuaiShouShareParam)?.let {
            // A missing API instance and a false return from sendReq both count as failure.
            val result = kwaiOpenAPI?.sendReq(it, activity) == true
            if (result) {
                ShareManager.getInstance().shouldCancelShareOnResume = true
            } else {
                sendResult(callback, ShareResult.Failed(
                    -4,
                    "unexpected KuaiShou share failed, please check log")
                )
            }
        } ?: sendResult(callback, ShareResult.Failed(-1,
            "KuaiShou share param is invalid")
        )
    }

    /**
     * Left empty; for this platform, results arrive through the listener that checkValid
     * registers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
