/*
 * Implements the common SDK entry point as a singleton. It runs the start-up sequence, forwards
 * tracking calls to the tracker manager, resolves region info, and opens web pages, report,
 * agreement, store-review and captcha screens. Initialization goes from init or initWithConfig
 * into sdkInit, which loads configuration asynchronously. It then waits on the agreement check
 * before initAfterAgreementAgreed sets up parameters, third-party SDKs, manifest-enabled modules,
 * the config upload, the region lookup and push registration. Two pieces of state are shared
 * across methods: the initialized flag, which blocks a second init and gates several public calls,
 * and a weak reference to the init activity, which later dialogs and toasts use as their host.
 */
package com.xd.intl.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.Lang
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.entities.UploadConfigWrapper
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.ExceptionUtils
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GoogleAdsIdUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.LocationUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.TencentApiUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDGBHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.ReportDialogFragment
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import org.json.JSONObject
import com.xd.intl.common.data.model.DeviceConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.net.CommonApiManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver

/**
 * The private constructor means the companion's lazy instance is the only way to obtain this
 * object.
 */
class XDCommonCore private constructor() : ICommonLib {

    companion object {
        /**
         * Built on first access under a lock, so threads that touch instance concurrently for the
         * first time all receive the same object.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDCommonCore()
        }
    }

    /**
     * This method and the other track and event methods forward straight to the tracker manager
     * without checking isInitialized, so they can be called before init finishes.
     */
    override fun trackEvent(eventName: String?) {
        XDGTrackerManager.getInstance().trackEvent(eventName)
    }

    override fun trackUser() {
        XDGTrackerManager.getInstance().trackUser()
    }

    override fun trackEvent(eventName: String?, eventsMap: Map<String, Any>) {
        XDGTrackerManager.getInstance().trackEvent(eventName, eventsMap)
    }

    override fun trackUser(userId: String?) {
        XDGTrackerManager.getInstance().trackUser(userId)
    }

    /**
     * Starts the advertising-id fetch on the io scheduler and ignores both values the subscriber
     * receives, so only the fetch's own side effects matter. The disposable is dropped, which is
     * why CheckResult is suppressed, and the request cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    private fun fetchGoogleAdsIdAsync() {
        // The result is not used here
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { _, _ -> })
    }

    /**
     * Asks the IP API service for area information and delivers it on the main thread to the given
     * listener through NetRespObserver.
     */
    @SuppressLint("CheckResult")
    private fun fetchIpRegionInfo(onRegionInfoResultListener: OnNetReqResultListener<XDGRegionInfo>) {
        Api
            .getInstance()
            .getIpApiService()
            .areaInformation
            .map { xdgRegionInfo ->
                xdgRegionInfo.locationInfoType = "ip"

                // 缓存数据
                LocalCacheManager.saveRegionInfo(xdgRegionInfo)

                // Returns the same object after tagging it with locationInfoType "ip" and caching
                // it on the io thread. The cache therefore holds the last successful lookup, which
                // both failure paths below fall back to.
                xdgRegionInfo
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(onRegionInfoResultListener))
    }

    /**
     * Each nested object carries the manifest meta-data key that turns one optional module on.
     * Because the constructor is private, only these objects can exist. initXDModuleLib reads the
     * keys as booleans.
     */
    abstract class Module private constructor(val moduleLoaderName: String) {
        // Account 模块
        object Account : Module("com.xd.intl.account.loader")

        // Payment 模块
        object Payment : Module("com.xd.intl.payment.loader")

        // 第三方登录模块
        object ThirdLogin : Module("com.xd.third.login.loader")

        // 第三方跟踪模块
        object ThirdTrack : Module("com.xd.third.track.loader")

        // 全球区分享模块
        object GlobalShare : Module("com.xd.share.loader")

        // 中国区第三方登录模块
        object ThirdLoginCN : Module("com.xd.third.logincn.loader")

        // 中国区分享模块
        object CNShare : Module("com.xd.share.cn.loader")

        // Push 模块（推送）
        object Push : Module("com.xd.sdk.push.loader")
    }

    /**
     * Continuation of init that runs once the agreement check calls back. It sets initialized and
     * reports success before the config upload, IP region lookup and push registration finish. A
     * caller that receives success may therefore still see the locally derived region until the IP
     * result arrives.
     */
    internal fun initAfterAgreementAgreed(activity: Activity, callback: XDGInitCallback?) {
        fetchGoogleAdsIdAsync()

        // 更新通用属性参数列表
        CommonParameterManager.getInstance().initAfterAgreementAgreed()

        // 创建阿里云日志服务中固定的设备属性值
        CloudLogHelper.initImmutableDeviceProperties()

        // 初始化当前用户区域信息
        CurrentSessionDataManager.getInstance()
            .setCurrentRegionInfo(LocationUtils.getLocalLocationParam(activity))

        // 更新设备配置
        AgreementManager.getInstance().updateDevicePreferences()

        // Runs synchronously, so the optional modules, including the "XDPush" service, are
        // registered before updateDeviceReferenceOnFetchPushId looks that service up at the end of
        // this method.
        initOtherComponent(activity)

        // 更新权限相关
        TencentApiUtils.setIsPermissionGranted(true)

        // From here on isInitialized returns true, and any later init call gets the "sdk has been
        // initialized" failure instead of running again.
        initialized = true

        callback?.initCallback(true, "")

        // Clears any loading indicator still on screen before the background requests below start.
        TDSToastManager.instance().dismiss()

        // upload current config to server
        uploadCurrentConfigParams()

        // 在非中国区才实用 ip api 接口
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // On success the IP-based region replaces the local one set earlier in this method.
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onSuccess(xdgRegionInfo: XDGRegionInfo) {
                    CurrentSessionDataManager.getInstance().setCurrentRegionInfo(xdgRegionInfo)
                }

                // Without a cached region from an earlier successful lookup, the session keeps the
                // local location value set earlier.
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("fetchIpRegionInfo error:" + xdgError.message)
                    }
                    // 当获取 ip 接口失败时，使用本地缓存
                    LocalCacheManager.getRegionInfoCache()?.apply {
                        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(this)
                    }
                }
            })
        }

        // Works only if the push module was registered by initXDModuleLib; otherwise the service
        // call fails and only a warning is logged.
        updateDeviceReferenceOnFetchPushId(activity)
    }

    /**
     * Registers the class named by iscClassName, then calls methodName on the service with the
     * activity. A missing class or an ISC failure is logged and swallowed, so the next module is
     * still tried. Any other exception reaches initXDModuleLib's catch and skips the modules that
     * remain.
     */
    private fun initModule(
        activity: Activity,
        iscClassName: String,
        serviceSimpleName: String,
        methodName: String
    ) {
        try {
            IscServiceManager.register(Class.forName(iscClassName))

            IscServiceManager.service(serviceSimpleName)
                .method(methodName)
                .call(activity)

            XDLogger.i("init $serviceSimpleName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $serviceSimpleName failed:  ${e.message}")
        } catch (e: IscException) {
            XDLogger.w("init $serviceSimpleName failed:  ${e.message}")
        }
    }

    /**
     * Starts the ads SDK, the background helper, TapSDK and the tracker, in that order, and
     * finally the manifest-enabled modules. The channel name decided here is shared by both the
     * helper and TapSDK.
     */
    private fun initOtherComponent(activity: Activity) {

        // ADs SDK 初始化
        ADsSdkHelper.initADsSDK(activity)

        XDGBHelper.getInstance().onCreate(activity.applicationContext)

        val currentTapSdkConfig = XDConfigManager.getInstance().xdConfig?.tapSdkConfig

        // Puts the ads click id into the TapDB config's device login properties. The catch keeps a
        // failure here from aborting the rest of start-up.
        try {
            currentTapSdkConfig?.let {
                it.tapDBConfig?.deviceLoginProperties =
                    JSONObject().put("device_id6", ADsSdkHelper.getClickId(activity))
            }
        } catch (e: Exception) {
            XDLogger.w("set deviceLoginProperties error: ${e.message}")
        }

        // 渠道名：优先使用广告渠道，其次使用 TapDB 配置中的渠道
        val adsChannelName = ADsSdkHelper.getChannelName(activity).orEmpty()
        val configTapDbChannelName = currentTapSdkConfig?.tapDBConfig?.channel.orEmpty()
        // The ads channel wins whenever it is non-empty. Examples: ads "a" with config "t" gives
        // "a"; ads null or empty with config "t" gives "t"; both empty gives "".
        val tapDbChannelName =
            adsChannelName.ifEmpty { configTapDbChannelName.ifEmpty { "" } }

        XDGBHelper.getInstance().init(activity, tapDbChannelName)
        TapSDKHelper.initTapSDK(
            activity,
            currentTapSdkConfig,
            tapDbChannelName
        )

        XDGTrackerManager.getInstance().init()

        initXDModuleLib(activity)
    }

    /**
     * Reads the application's manifest meta-data. A module starts only when its key is boolean
     * true, and getBoolean returns false for an absent key. Each when block is independent, so
     * several modules can start, in the order Account, Payment, ThirdLogin, ThirdLoginCN,
     * ThirdTrack, CNShare, Push. With no meta-data at all, no module starts.
     */
    private fun initXDModuleLib(activity: Activity) {
        try {
            activity.application.packageManager?.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            )?.let { appInfo ->
                appInfo.metaData?.let { metaData ->
                    when {
                        metaData.getBoolean(Module.Account.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.intl.account.IscXDAccountService",
                                "XDAccount",
                                "init"
                            )
                        }
                    }

                    when {
                        metaData.getBoolean(Module.Payment.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.intl.payment.IscXDPaymentService",
                                "XDPayment",
                                "init"
                            )
                        }
                    }

                    // 是否使用第三方登录
                    when {
                        metaData.getBoolean(Module.ThirdLogin.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.third.login.isc.IscThirdLoginService",
                                "XDThirdLogin",
                                "init"
                            )
                        }
                    }

                    // 是否使用中国版第三方登录
                    when {
                        metaData.getBoolean(Module.ThirdLoginCN.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.third.logincn.isc.IscThirdLoginCNService",
                                "XDThirdLoginCN",
                                "init"
                            )
                        }
                    }

                    when {
                        metaData.getBoolean(Module.ThirdTrack.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.thrid.track.isc.IscThirdTrackService",
                                "XDThirdTrack",
                                "init"
                            )
                        }
                    }

                    when {
                        metaData.getBoolean(Module.CNShare.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.share.cn.isc.IscXDShareService",
                                "XDShare",
                                "init"
                            )
                        }
                    }

                    when {
                        metaData.getBoolean(Module.Push.moduleLoaderName) -> {
                            initModule(
                                activity,
                                "com.xd.sdk.push.isc.IscPushService",
                                "XDPush",
                                "init"
                            )
                        }
                    }

                }
            }
        } catch (e: Exception) {
            XDLogger.w("initXDModuleLib error: ${e.message}")
        }
    }

    /**
     * LifeUtil and the first-launch time are set up on every call, even repeated ones, because
     * both happen before the initialized check.
     */
    private fun sdkInit(
        activity: Activity,
        xdConfig: XDConfig?,
        callback: XDGInitCallback?
    ) {
        LifeUtil.init(activity)

        // 记录游戏首次启动时间
        LocalCacheManager.initGameLaunchTimeFirst()

        if (initialized) {
            callback?.initCallback(false, "sdk has been initialized. ")

            return
        }

        // The reference is replaced only when a different activity is passed, and every later
        // dialog and toast uses it.
        if (mWeakRefActivity?.get() != activity) {
            mWeakRefActivity = WeakReference(activity)
        }

        // Installs a global RxJava error handler, so errors that cannot be delivered go to
        // ExceptionUtils instead of RxJava's default path to the thread's uncaught-exception
        // handler. Because this call replaces the handler for the whole process, it also affects
        // Rx code outside this class.
        RxJavaPlugins.setErrorHandler { e ->
            ExceptionUtils.handleRxException(e)
        }

        TDSToastManager.instance().showLoading(activity)

        val xdConfigManager = XDConfigManager.getInstance()
        // Configuration loads asynchronously. Everything inside the lambda runs only when the
        // config manager calls back, and the loading indicator is removed first thing.
        xdConfigManager.init(activity, xdConfig) {
            TDSToastManager.instance().dismiss()

            val config = xdConfigManager.xdConfig

            // A missing or empty clientId fails init and leaves initialized false, so init can be
            // called again after the config is corrected.
            if (config?.clientId.isNullOrEmpty()) {

                callback?.initCallback(
                    false,
                    "transform local config file: XDConfig.json error, please check!"
                )

                return@init
            }

            // Reached only when clientId is non-empty, so the non-null assertion holds here.
            GUIDHelper.init(activity.applicationContext, config?.clientId!!)

            GlobalUserStore.init()

            CloudLogHelper.init(activity)

            // Nothing further in init runs until the agreement check invokes this completion.
            AgreementManager.getInstance()
                .checkAgreementSignedStatus(
                    activity
                ) {

                    initAfterAgreementAgreed(activity, callback)
                }
        }
    }

    /**
     * Calls "registerPush" on the XDPush service and treats the result as a Single of the push id.
     * If the lookup or the cast fails, a warning is logged, getOrNull yields null, and nothing is
     * subscribed.
     */
    @SuppressLint("CheckResult")
    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        runCatching {
            val obj = IscServiceManager.service("XDPush")
                .method("registerPush")
                .call(context)
            obj as Single<String>
        }.onFailure {
            XDLogger.w("get push id failed: ${it.message}")
        }.getOrNull()?.subscribe({ pushId ->

            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("updateDeviceReferenceOnFetch pushId: $pushId")
            }

            // An empty id is never sent to the server.
            if (pushId.isNullOrEmpty()) {
                XDLogger.w("updateDeviceReference failed id is null or empty")
                return@subscribe
            }
            val configApiService = CommonApiManager

            // Registers the push id with the server, labelled "ALI" in the CN region and
            // "FIREBASE" elsewhere.
            configApiService.updateDevicePreferences(
                DevicePreferencesConfig(
                    reference = DeviceConfig(
                        pushType = if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            "ALI"
                        } else {
                            "FIREBASE"
                        },
                        pushId = pushId.orEmpty()
                    )
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<Unit>() {
                    override fun onRequestSuccess(data: Unit) {
                        XDLogger.i("updateDeviceReferenceOnFetch success")
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        XDLogger.w("updateDeviceReferenceOnFetch error: ${networkError.detailMsg}")
                    }
                })
        }) {
            // Error path of the push-id Single. It logs the error so that it does not reach the
            // global Rx handler installed in sdkInit.
            XDLogger.w("updateDeviceReferenceOnFetch error: ${it.message}")
        }
    }

    /**
     * 参数上报
     */
    @SuppressLint("CheckResult")
    private fun uploadCurrentConfigParams() {
        // The upload happens only when configUploadEnable is set, and it returns silently if no
        // config is loaded. Toasts appear on the stored activity, and only if that activity still
        // exists when the response arrives.
        if (D4MUtils.configUploadEnable) {
            val tempConfig = XDConfigManager.getInstance().xdConfig ?: return

            Api
                .getInstance()
                .getCommonApiService()
                .uploadConfig(
                    UploadConfigWrapper(
                        tempConfig
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<Any> {

                    override fun onSuccess(t: Any) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("uploadCurrentConfigParams 参数上报成功")
                        }

                        if (D4MUtils.configUploadEnable) {
                            mWeakRefActivity?.get()?.let { activity ->
                                ToastUtils.showShort(activity, "参数上报成功")
                            }
                        }
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("uploadCurrentConfigParams 参数上报失败：${xdgError.message}")
                        }

                        if (D4MUtils.configUploadEnable) {
                            mWeakRefActivity?.get()?.let { activity ->
                                ToastUtils.showShort(activity, "参数上报失败")
                            }
                        }
                    }

                }))
        }
    }

    override fun eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial()
    }

    override fun eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole()
    }

    /**
     * Does nothing when the SDK is not initialized or the callback is null, so the caller is never
     * called back in those cases. Otherwise the callback always receives a region with a null
     * error. Offline, it uses the cache or local location. Online, it uses the IP lookup, with the
     * same fallback if the lookup fails.
     */
    override fun getRegionInfo(callback: Callback<XDGRegionInfo>?) {
        if (isInitialized() && callback != null) {
            // 无网络时使用本地缓存或定位，有网络时通过在线 ip api 获取
            if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
                val xdgRegionInfo = LocalCacheManager.getRegionInfoCache()
                    ?: LocationUtils.getLocalLocationParam(LifeUtil.getApp())

                callback.onCallback(xdgRegionInfo, null)
                return
            }

            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onSuccess(xdgRegionInfo: XDGRegionInfo) {
                    callback.onCallback(xdgRegionInfo, null)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    // 当获取 ip 接口失败时，使用本地缓存或定位
                    val localRegionInfo = LocalCacheManager.getRegionInfoCache()
                        ?: LocationUtils.getLocalLocationParam(LifeUtil.getApp())

                    callback.onCallback(localRegionInfo, null)
                }
            })
        }
    }

    /**
     * Set to true only in initAfterAgreementAgreed and never reset anywhere in this class.
     */
    private var initialized = false

    override fun isInitialized(): Boolean {
        if (!initialized) {
            // Logs a warning on every false check, so the gated public calls leave a trace when
            // used too early.
            XDLogger.w("SDK is not initialized")
        }

        return initialized
    }

    override fun init(activity: Activity?, callback: XDGInitCallback?) {
        // With a null config, XDConfigManager.init has to obtain the configuration on its own.
        initWithConfig(activity, null, callback)
    }

    override fun initWithConfig(
        activity: Activity?,
        xdConfig: XDConfig?,
        callback: XDGInitCallback?
    ) {

        // A null activity fails immediately, before any state such as LifeUtil or the activity
        // reference is touched.
        if (activity == null) {
            callback?.initCallback(false, "param: activity can't be null")
            return
        }

        sdkInit(activity, xdConfig, callback)
    }

    override fun openWebPage(
        activity: Activity?,
        url: String?,
        callback: WebActionCallback?
    ) {
        // A rejected rapid repeat click returns without invoking the callback.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (activity == null || activity.isFinishing) {
            XDLogger.e("open web page error: activity is null or finishing")
            return
        }

        // An empty url is the only failure case that reports back, as onAction(0, null). A dead
        // activity only logs an error.
        if (url.isNullOrEmpty()) {
            XDLogger.e("open web page error: url is null or empty")
            callback?.onAction(0, null)
            return
        }

        WebRequest.openWebPage(
            WebParams.newBuilder()
                .activity(activity)
                .url(url)
                .build(),
            callback
        )
    }

    /**
     * Same guards as openWebPage, but there is no callback, so every failure is only logged.
     */
    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (activity == null || activity.isFinishing) {
            XDLogger.e("can't preloadWebPage: activity is null or finishing")
            return
        }

        if (url.isNullOrEmpty()) {
            XDLogger.e("preloadWebPage error: url is null or empty")
            return
        }

        WebRequest.preloadWebPage(
            WebParams.newBuilder()
                .activity(activity)
                .url(url)
                .build()
        )
    }

    override fun report(
        serverId: String?,
        roleId: String?,
        roleName: String?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        val xdConfig = XDConfigManager.getInstance().xdConfig

        if (xdConfig == null) {
            XDLogger.e("Open report error: XDConfig is null")
            return
        }

        if (xdConfig.reportUrl.isNullOrEmpty()) {
            XDLogger.e("Open report error: reportUrl is null or empty")
            return
        }

        var originUri: Uri? = null

        // Parsing is wrapped so that a bad reportUrl ends the report with a log message instead of
        // throwing to the caller.
        try {
            originUri = Uri.parse(XDConfigManager.getInstance().xdConfig?.reportUrl)
        } catch (e: Exception) {
            XDLogger.e("report error: ${e.message}")
        }

        if (originUri == null) {
            XDLogger.e("Open report error: can't transform report url")
            return
        }

        val params: HashMap<String, Any> = hashMapOf()

        xdConfig.clientId?.let { clientId ->
            params["client_id"] = clientId
        }

        serverId?.let {
            params["server_id"] = it
        }

        roleId?.let {
            params["role_id"] = it
        }

        roleName?.let {
            params["role_name"] = it
        }

        XDConfigManager.getInstance().countryOrRegion?.takeIf {
            it.isNotEmpty()
        }?.let { countryOrRegion ->
            params["region"] = countryOrRegion
        }

        GlobalUserStore.getCurrentAccessToken()?.let { xdToken ->
            params["access_token"] = xdToken.kid
        }

        // user_id is always present, as an empty string when there is no current user or the user
        // has no id.
        GlobalUserStore.getCurrentXDUser()?.let { xdUser ->
            params["user_id"] = xdUser.id ?: ""
        } ?: run {
            params["user_id"] = ""
        }

        params["sdk_ver"] = "6.26.1"

        params["sdk_lang"] = Lang.langToSimpleLocal(Res.lang)

        params["app_ver"] = DeviceUtils.getPackageVersion(LifeUtil.getApp())
        params["app_ver_code"] = DeviceUtils.getPackageVersionCode(LifeUtil.getApp()).toString()

        params["res"] = DeviceUtils.getScreenResolution(LifeUtil.getApp())
        params["cpu"] = DeviceUtils.getCpuInfo()
        params["mem"] = DeviceUtils.getTotalRAM()
        params["pt"] = "Android"
        params["os"] = DeviceUtils.getOSVersion()
        params["brand"] = DeviceUtils.getDeviceName()

        params["mod"] = Build.MODEL

        params["game_name"] = xdConfig.gameName ?: ""

        // Keep only the params that the report url declares as queries
        try {
            // queryParameterNames throws UnsupportedOperationException for opaque URIs; in that
            // case no parameter is removed and all of them are sent.
            val queryKeys = originUri.queryParameterNames
            val iterator = params.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (!queryKeys.contains(entry.key)) {
                    iterator.remove()
                }
            }
        } catch (e: UnsupportedOperationException) {
            XDLogger.w("check report queries error: ${e.message}")
        }

        // Rebuilding from scheme, authority and path drops reportUrl's own query values and
        // fragment. Only the filtered parameters are then appended by HttpUtils.buildUri.
        val builder = Uri.Builder()
        val reqUri = builder.scheme(originUri.scheme)
            .authority(originUri.authority)
            .path(originUri.path).build()

        val finalUri = HttpUtils.buildUri(reqUri, params)

        XDLogger.i("report url: $finalUri")

        // The title string resource is resolved against the stored activity, which can be null if
        // init never ran or the activity was collected.
        val reportDialogFragment = ReportDialogFragment.newInstance(
            Res.getStringValue(mWeakRefActivity?.get(), "tds_custom_service"),
            finalUri.toString()
        )

        if (!reportDialogFragment.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.let { fragmentManager ->
                reportDialogFragment.show(
                    fragmentManager,
                    WebViewDialogFragment.TAG
                )
            }
        }
    }

    override fun setAFCustomerId(customerId: String?) {
        XDGTrackerManager.getInstance().setAFCustomerId(customerId)
    }

    override fun setExitHandler(exitCallback: IExitCallback?) {
        AgreementManager.getInstance().setMExitCallback(exitCallback)
    }

    /**
     * Updates the SDK's resource language first, then passes the same value to TapSDK.
     */
    override fun setLanguage(lang: Int) {
        Res.init(lang)

        TapSDKHelper.setupTapSDKLanguage(lang)
    }

    /**
     * Needs no initialization, but it shows the page only on the stored activity. Before init,
     * that reference is null, so the dialog silently does not appear.
     */
    override fun showDetailAgreement(url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (url.isNullOrEmpty()) {
            XDLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!")
            return
        }

        val webViewDialogFragment = WebViewDialogFragment.newInstance("", url)

        if (!webViewDialogFragment.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.let { fragmentManager ->
                webViewDialogFragment.show(
                    fragmentManager,
                    WebViewDialogFragment.TAG
                )
            }
        }
    }

    override fun storeReview() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (!isInitialized()) return

        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity?.get())) {
            XDLogger.w("storeReview error: activity is not alive")

            return
        }

        runCatching {
            val uri =
                Uri.parse("market://details?id=" + LifeUtil.getApp().packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
                `package` = "com.android.vending"
            }
            mWeakRefActivity?.get()?.startActivity(goToMarket)

        }.onFailure {
            XDLogger.w("storeReview error: ${it.message}")

            // try to use browser open
            runCatching {
                val uri = Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + LifeUtil.getApp().packageName
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                mWeakRefActivity?.get()?.startActivity(intent)
            }.onFailure { throwable ->
                XDLogger.w("storeReview error: ${throwable.message}")
            }
        }
    }

    override fun trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement()
    }

    override fun trackRole(
        serverId: String?,
        roleId: String?,
        roleName: String?,
        level: Int
    ) {
        // Maps a role to trackUser, passing the arguments in the order roleId, roleName, serverId,
        // level, which differs from this method's own parameter order.
        XDGTrackerManager.getInstance().trackUser(
            roleId,
            roleName, serverId, level
        )
    }

    /**
     * Held weakly so the singleton does not keep the activity alive. It is set only by sdkInit and
     * stays null until init is first called.
     */
    private var mWeakRefActivity: WeakReference<Activity>? = null

    /**
     * Reports failures through error codes: 60002 when the SDK is not initialized, 60020 for a
     * null activity, 60010 when the result fails with CancellationException, and 60001 for any
     * other failure. A rejected repeat click returns with no callback. Unlike the other dialogs,
     * this one is hosted on the activity passed in, not the stored one.
     */
    override fun validateWithCaptcha(
        activity: Activity?,
        sceneId: String?,
        callback: XDGCaptchaResultCallback?
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }

        if (!isInitialized()) {
            callback?.onResult(
                "",
                XDGError(
                    60002,
                    "SDK has not been initialized yet. Please initialize it first."
                )
            )

            return
        }

        if (activity == null) {
            XDLogger.e("validate with captcha error: param: activity can't be null")
            callback?.onResult(
                "",
                XDGError(60020, "param: activity can't be null")
            )
            return
        }

        val captchaDialogFragment =
            CaptchaDialogFragment.newInstance(sceneId ?: "", object : CaptchaDialogFragment.ICaptchaResultListener {
                // A Result is either a success or a failure, so each captcha result produces
                // exactly one callback: the token with a null error, or an empty string with an
                // error.
                override fun onCaptchaResult(result: Result<String>) {
                    if (result.isSuccess) {
                        val resultString = result.getOrNull() as String
                        XDLogger.i("validate with captcha success")
                        callback?.onResult(resultString, null)
                    }

                    result.exceptionOrNull()?.let {
                        XDLogger.e("validate with captcha error: ${it.message}")
                        if (it is CancellationException) {
                            callback?.onResult(
                                "",
                                XDGError(60010, "User cancelled")
                            )
                        } else {
                            callback?.onResult(
                                "",
                                XDGError(60001, it.message)
                            )
                        }
                    }
                }
            })

        if (!captchaDialogFragment.isAdded) {
            activity.fragmentManager?.let { fragmentManager ->
                captchaDialogFragment.show(
                    fragmentManager,
                    "CaptchaDialogFragment"
                )
            }
        }
    }
}
