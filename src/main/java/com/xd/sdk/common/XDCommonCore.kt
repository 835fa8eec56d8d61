/*
 * Singleton that starts the SDK in stages and exposes its shared features such as web pages,
 * language, store review and event tracking. sdkInit checks that the config asset exists, loads
 * the config through XDConfigManager, then waits for the user-agreement check before calling
 * initAfterAgreementAgreed. That method sets up the other components, marks the SDK initialized
 * and reports success, then starts background work: web preload, config upload, IP region lookup
 * and push-id registration. Optional feature modules are loaded by class name through
 * IscServiceManager when their manifest meta-data flag is true, and later calls reach them by
 * service name.
 */
package com.xd.sdk.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.xd.sdk.common.base.AbstractSubscriber
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.common.callback.XDGInitCallback
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.entities.RoleInfo
import com.xd.sdk.common.entities.UploadConfigWrapper
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.CommonParameterManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.tracker.ads.ADsSdkHelper
import com.xd.sdk.common.utils.AgreementManager
import com.xd.sdk.common.utils.CurrentSessionDataManager
import com.xd.sdk.common.utils.D4MUtils
import com.xd.sdk.common.utils.ExceptionUtils
import com.xd.sdk.common.utils.GUIDHelper
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.LocationUtils
import com.xd.sdk.common.utils.Res
import com.xd.sdk.common.utils.TencentApiUtils
import com.xd.sdk.common.utils.XDConfigManager
import com.xd.sdk.common.utils.XDGBHelper
import com.xd.sdk.core.analytics.EventTrackerManager
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper
import com.xd.sdk.core.isc.IscException
import com.xd.sdk.core.isc.IscServiceManager
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GoogleAdsIdUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.ToastUtils
import com.xd.sdk.taptap.wrapper.TapSDKWrapper
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.web.WebRequest
import com.xd.sdk.web.bean.WebParams
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class XDCommonCore private constructor() : ICommonFeatures {

    /**
     * 使用 synchronized 模式的 lazy 委托。这确保了 `instance` 属性的初始化是线程安全的。
     * 只有第一个访问它的线程会触发初始化。
     */
    companion object {
        val instance: XDCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDCommonCore()
        }
    }

    // 标记 SDK 是否已初始化，默认为 `false`。
    private var initialized = false

    /**
     * 从 [GoogleAdsIdUtils] 异步获取 Google Ads ID。
     */
    private fun fetchGoogleAdsIdAsync() {
        // The empty subscriber ignores both the emitted id and any error, and the Disposable is
        // not kept, so the request cannot be cancelled from here.
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { _, _ -> })
    }

    /**
     * 通过 IP 获取区域信息，并将结果缓存到本地。
     *
     * @param listener 回调，处理请求的成功或失败。
     */
    private fun fetchIpRegionInfo(listener: OnNetReqResultListener<XDGRegionInfo>) {
        // areaInformation is a Single, so exactly one region result or one error reaches the
        // listener.
        val call = Api.getInstance().ipApiService.areaInformation

        // The map runs upstream of observeOn, so tagging the result as "ip" and saving it to the
        // local cache happen on the io thread, before the listener sees it.
        val nextSingle =
            call.map { xdgRegionInfo: XDGRegionInfo ->
                xdgRegionInfo.locationInfoType = "ip"
                LocalCacheManager.saveRegionInfo(xdgRegionInfo)
                xdgRegionInfo
            }
        // NetRespObserver turns the Single result into the listener's onSuccess/onFailure calls,
        // which are delivered on the main thread.
        nextSingle.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(listener))
    }

    /**
     * 在用户同意协议后初始化 SDK 的组件。
     *
     * @param activity 当前 Activity。
     * @param params 初始化参数。
     * @param callback 初始化回调。
     */
    internal fun initAfterAgreementAgreed(
        activity: Activity,
        params: InitParams, callback: XDGInitCallback?
    ) {
        // In this class it is reached only through the agreement-check callback in sdkInit, so the
        // ads id, device properties and Tencent permission flag are touched only after the user
        // has agreed.
        fetchGoogleAdsIdAsync()
        //协议通过后，初始化参数获取广告ID
        CommonParameterManager.getInstance().initAfterAgreementAgreed()

        //上报不变的设备属性
        CloudLogHelper.initImmutableDeviceProperties()
        // 获取本地位置信息
        CurrentSessionDataManager.getInstance()
            .setCurrentRegionInfo(LocationUtils.getLocalLocationParam(activity))
        // 更新设备偏好配置

        AgreementManager.instance.updateDevicePreferences()

        // 初始化其他组件
        initOtherComponent(activity, params)

        //设置 腾讯api 已经获取了权限
        TencentApiUtils.setIsPermissionGranted(true)

        // initialized becomes true, and the callback reports success with an empty message, before
        // the preload, config upload, region lookup and push registration start, so a later
        // failure in those does not change the reported result.
        initialized = true
        callback?.initCallback(true, "")

        //开启预加载网页
        if (!XDConfigManager.getInstance().isDisableWebPreload()) {
            // Preloading uses the configured preload URL unless the config disables it.
            WebRequest.preloadWebPage(
                WebParams.newBuilder()
                    .activity(activity)
                    .url(XDConfigManager.getInstance().getWebPreloadUrl())
                    .build()
            )
        }

        // 上报当前配置文件
        uploadCurrentConfigParams(activity)
        // Outside the CN region, the locally derived region set above is replaced by the IP lookup
        // result, or by the cached region if the lookup fails; if both are missing, the local
        // value stays.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // get region info
            fetchIpRegionInfo(listener = object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onFailure(errorCode: Int, xdgError: XDGError) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("fetchIpRegionInfo error:" + xdgError.message)
                    }
                    //网络请求失败，则从缓存取一下
                    val regionInfoCache: XDGRegionInfo? =
                        LocalCacheManager.getRegionInfoCache()
                    // A null cache, for example on a first launch with no network, leaves the
                    // local region in place.
                    if (regionInfoCache != null) {
                        CurrentSessionDataManager.getInstance()
                            .setCurrentRegionInfo(regionInfoCache)
                    }
                }

                override fun onSuccess(xdgRegionInfo: XDGRegionInfo) {
                    CurrentSessionDataManager.getInstance()
                        .setCurrentRegionInfo(xdgRegionInfo)
                }
            })
        }

        // update push id

        updateDeviceReferenceOnFetchPushId(activity)
    }

    /**
     * 初始化模块
     */
    private fun initModule(
        activity: Activity,
        params: InitParams,
        iscClassName: String,
        serviceName: String
    ) {
        try {
            // Loads the service class by name, registers it, then calls its "init" method with the
            // activity and params; only a missing class or an IscException is caught here, and any
            // other exception propagates to initXDModuleLib's catch, which skips the modules not
            // yet loaded.
            val aClass = Class.forName(iscClassName)
            IscServiceManager.register(aClass)
            IscServiceManager.getService(serviceName)
                .getMethod("init")
                .call(activity, params)
            XDLogger.i("init $serviceName success")
        } catch (e: ClassNotFoundException) {
            XDLogger.w("init $serviceName failed:  " + e.message)
        } catch (e: IscException) {
            XDLogger.w("init $serviceName failed:  " + e.message)
        }
    }

    /**
     * 初始化其他必要组件。
     *
     * @param activity 当前 Activity。
     * @param params 初始化参数。
     */
    private fun initOtherComponent(activity: Activity, params: InitParams) {
        // init GBHelper
        XDGBHelper.instance.onCreate(activity.applicationContext)

        // With no dbProperties a new object is used; otherwise the caller's JSONObject itself gets
        // the CN click id put into it under "device_id6".
        val deviceProperties = params.dbProperties ?: JSONObject()
        if (XDConfigManager.getInstance().isRegionTypeCN()) {

            deviceProperties.put("device_id6", ADsSdkHelper.getClickId(activity))
        }

        val config = XDConfigManager.getInstance().getXdConfig()
        val sdkConfig = config?.tapSdkConfig



        val tapDBConfig = sdkConfig?.tapDBConfig
        // This must come before Config is built below, because deviceLoginProperties there is read
        // back from the same tapDBConfig; without a tapDBConfig the properties are dropped.
        tapDBConfig?.deviceLoginProperties = deviceProperties

        val channelName = ADsSdkHelper.getChannelName(activity)


        //init XDGB
        XDGBHelper.instance.init(activity, channelName)

        //init taptap
        if (sdkConfig != null) {
            // Missing tap fields fall back to "" and dbEnable falls back to true; the language
            // index uses the same table as setLanguage, so lang 2 gives EN, while 14 or null gives
            // AUTO.
            val sdkConfigWrapper = Config(
                xdClientId = XDConfigManager.getInstance().getXDClientId(),
                clientId = sdkConfig.clientId ?: "",
                clientToken = sdkConfig.clientToken ?: "",
                serverUrl = sdkConfig.serverUrl ?: "",
                isCn = XDConfigManager.getInstance().isRegionTypeCN(),
                dbEnable = sdkConfig.tapDBConfig?.enable ?: true,
                dbGameChannel = channelName,
                dbGameVersion = sdkConfig.tapDBConfig?.gameVersion ?: "",
                deviceLoginProperties = sdkConfig.tapDBConfig?.deviceLoginProperties,
                enableLog = EnvHelper.isLogDebuggable(),
                antiEnable = XDConfigManager.getInstance().getAntiConfig().enable,
                antiUseAgeRange = XDConfigManager.getInstance().getAntiConfig().useAgeRange,
                antiShowSwitchAccount = XDConfigManager.getInstance().getAntiConfig().showSwitchAccount,
                languageWrapper = when (params.lang) {
                    0 -> LanguageWrapper.ZH_CN
                    1 -> LanguageWrapper.ZH_TW
                    2 -> LanguageWrapper.EN
                    3 -> LanguageWrapper.TH
                    4 -> LanguageWrapper.ID
                    5 -> LanguageWrapper.KR
                    6 -> LanguageWrapper.JP
                    7 -> LanguageWrapper.DE
                    8 -> LanguageWrapper.FR
                    9 -> LanguageWrapper.PT
                    10 -> LanguageWrapper.ES
                    11 -> LanguageWrapper.TR
                    12 -> LanguageWrapper.RU
                    13 -> LanguageWrapper.VI
                    else -> LanguageWrapper.AUTO
                },
                themisOAIDKey = XDConfigManager.getInstance().getThemisOAIDKey(),
                tdidTimeout = XDConfigManager.getInstance().getThemisTimeout(),
                oaidCert = XDConfigManager.getInstance().getOAIDCert() ?: ""
            )
            // Without a tapSdkConfig the tap SDK is not initialized, but the tdid fetch below
            // still runs.
            TapSDKWrapper.init(
                activity,
                sdkConfigWrapper
            )
        }

        //init tdid
        TapSDKWrapper.fetchTdid(XDConfigManager.getInstance().getThemisTimeout())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // In the CN region only, the ads SDK is initialized with the fetched tdid;
                    // elsewhere a success does nothing except debug logging.
                    override fun onSuccess(t: String) {
                        if (EnvHelper.isLogDebuggable()) {
                            XDLogger.d("fetch tdid success: $t")
                        }
                        if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            //set tdid to ADsTracker
                            ADsSdkHelper.initADsSDK(activity, t)
                        }
                    }

                    // In CN the ads SDK is still initialized, with a null tdid, so a failed fetch
                    // does not leave it uninitialized; outside CN the error is ignored.
                    override fun onError(e: Throwable) {
                        if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            XDLogger.e("fetch tdid error: ${e.message}")
                            //set tdid to null to ADsTracker
                            ADsSdkHelper.initADsSDK(activity, null)
                        }
                    }
                })

        // Event tracking starts after the tap SDK and before the modules, so modules can track
        // events during their own init.
        EventTrackerManager.init()

        // module lib: account , payment, third login ... etc.
        initXDModuleLib(activity, params)
    }


    /**
     * Loads the optional modules in a fixed order: account, payment, third login, third login CN,
     * third track, then push.
     */
    private fun initXDModuleLib(activity: Activity, params: InitParams) {
        /*
        init xd modules
         */
        try {
            // Reads the app's manifest meta-data; if it is null no module is loaded, and
            // Bundle.getBoolean returns false for an absent key, so a module loads only when its
            // loader flag is explicitly true.
            val metaData = activity.application.packageManager
                ?.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)?.metaData

            metaData?.let {
                if (it.getBoolean(Module.Account.moduleLoaderName)) {
                    initModule(
                        activity,
                        params,
                        "com.xd.sdk.account.isc.IscXDAccountService",
                        "XDAccount"
                    )
                }

                if (it.getBoolean(Module.Payment.moduleLoaderName)) {
                    initModule(
                        activity,
                        params,
                        "com.xd.sdk.payment.isc.IscXDPaymentService",
                        "XDPayment"
                    )
                }
                if (it.getBoolean(Module.ThirdLogin.moduleLoaderName)) {
                    initModule(
                        activity,
                        params,
                        "com.xd.third.login.isc.IscThirdLoginService",
                        "XDThirdLogin"
                    )
                }
                if (it.getBoolean(Module.ThirdLoginCN.moduleLoaderName)) {
                    initModule(
                        activity,
                        params,
                        "com.xd.third.logincn.isc.IscThirdLoginCNService",
                        "XDThirdLoginCN"
                    )
                }
                if (it.getBoolean(Module.ThirdTrack.moduleLoaderName)) {
                    initModule(
                        activity,
                        params,
                        "com.xd.thrid.track.isc.IscThirdTrackService",
                        "XDThirdTrack"
                    )
                }
                if (it.getBoolean(Module.Push.moduleLoaderName)) {
                    initModule(
                        activity,
                        params,
                        "com.xd.sdk.push.isc.IscPushService",
                        "XDPush"
                    )
                }
            }
        } catch (e: Exception) {
            // A failure while reading meta-data or initializing a module is logged and ends module
            // loading without failing SDK init.
            XDLogger.w("initXDModuleLib error: ${e.message}")
        }
    }

    /**
     * Runs the steps before the agreement check; each failure reports false with a message through
     * the callback and stops, and success is reported later by initAfterAgreementAgreed.
     */
    private fun sdkInit(activity: Activity, params: InitParams, callback: XDGInitCallback?) {
        // initialized becomes true only after the agreement is accepted, so a second call made
        // before that point passes this check.
        if (initialized) {
            callback?.initCallback(false, "sdk has been initialized. ")
            return
        }
        // LifeUtil must be set up first because later steps, such as the ads id fetch and
        // storeReview, read the app through LifeUtil.getApp().
        LifeUtil.init(activity)

        //初始化时间记录
        LocalCacheManager.initGameLaunchTimeFirst()

        // 设置 RxJava 全局异常处理
        RxJavaPlugins.setErrorHandler { throwable -> ExceptionUtils.handleRxException(throwable) }

        // Applies the language before the config loads, so Res strings and the tap SDK language
        // are set before any dialog can appear.
        params.lang?.let {
            setLanguage(it.toInt())
        }


        var configFileCheckError: Throwable? = null
        //检查配置文件 XDConfig.json 是否存在
        try {
            // assets.list("") lists only the root asset entries, so the config file must sit at
            // the assets root.
            val list = activity.assets.list("")
            // A null listing counts as a missing file.
            val fileExist = list?.toList()?.contains(EnvHelper.getConfigFileName()) ?: false
            if (!fileExist) {
                XDLogger.w("can't find target file: ${EnvHelper.getConfigFileName()}, init failed")
                callback?.initCallback(
                    false,
                    "can't find target XDConfig JSON file, please check!"
                )
                return
            }
        } catch (e: Throwable) {
            // If listing the assets throws, the error is only logged below and init continues to
            // load the config.
            configFileCheckError = e
        }

        configFileCheckError?.let {
            XDLogger.e("check XDConfig.json file error: ${it.message}")
        }


        //实例获取 xdConfig配置文件读取
        XDConfigManager.getInstance().init(activity, params) {
            val xdConfig = XDConfigManager.getInstance().getXdConfig()
            // A null config or an empty clientId both count as a failed parse, because the safe
            // call gives null and isNullOrEmpty is true for null.
            if (xdConfig?.clientId.isNullOrEmpty()) {
                callback?.initCallback(
                    false,
                    "transform local config file: XDConfig.json error, please check!"
                )
                return@init
            }

            //初始化GUID 生成器
            GUIDHelper.INSTANCE.init(activity.applicationContext, xdConfig?.clientId)
            //初始化 账号
            GlobalUserStore.INSTANCE.init()

            //初始化阿里云
            CloudLogHelper.init(activity)


            //检查协议同意状态
            AgreementManager.instance.checkAgreementSignedStatus(activity) {
                // If the agreement check never calls back, the init callback is never invoked and
                // initialized stays false.
                initAfterAgreementAgreed(activity, params, callback)
            }
        }


    }

    /**
     * Sends the push id to the server as a device preference after the push module issues one.
     */
    private fun updateDeviceReferenceOnFetchPushId(context: Context) {
        @Suppress("UNCHECKED_CAST")
        val single: Single<String?>? = try {
            // Calls the push service's "registerPush" by reflection; any Throwable, including a
            // push module that was never registered or a wrong return type, yields null and
            // nothing is sent.
            IscServiceManager.getService("XDPush")
                .getMethod("registerPush")
                .call(context) as Single<String?>?
        } catch (e: Throwable) {
            XDLogger.w("get push id failed: ${e.message}")
            null
        }
        single?.subscribe(
            { pushId ->
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("updateDeviceReferenceOnFetch pushId: $pushId")
                }
                // A null or empty id is logged and not sent.
                if (pushId.isNullOrEmpty()) {
                    XDLogger.w("updateDeviceReference failed id is null or empty")
                    return@subscribe
                }
                // Only the push provider and id are filled in: "ALI" in the CN region and
                // "FIREBASE" elsewhere; the other three fields are null.
                CommonApiManager.updateDevicePreferences(
                    DevicePreferencesConfig(
                        config = DeviceConfig(
                            null,
                            null,
                            null,
                            if (XDConfigManager.getInstance().isRegionTypeCN()) "ALI" else "FIREBASE",
                            pushId
                        )
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetworkObserver<Unit>() {
                        override fun onRequestFailure(networkError: NetworkError) {
                            XDLogger.w("updateDeviceReferenceOnFetch error: " + networkError.detailMsg)
                        }

                        override fun onRequestSuccess(data: Unit) {
                            XDLogger.i("updateDeviceReferenceOnFetch success")
                        }
                    })
            }, { e ->
                XDLogger.w("updateDeviceReferenceOnFetch error: ${e.message}")
            }
        )
    }

    /**
     * Sends the whole current config to the server only when D4MUtils enables config upload, and
     * does nothing when the config is null.
     */
    private fun uploadCurrentConfigParams(activity: Activity) {
        if (!D4MUtils.configUploadEnable) {
            return
        }
        XDConfigManager.getInstance().getXdConfig()?.let {
            Api.getInstance().commonApiService
                .uploadConfig(UploadConfigWrapper(it))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    NetRespObserver(object : OnNetReqResultListener<Any> {
                        override fun onFailure(errorCode: Int, xdgError: XDGError) {
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("uploadCurrentConfigParams 参数上报失败：" + xdgError.message)
                            }
                            // The flag is read again when the result arrives, so the toast shows
                            // only if upload is still enabled.
                            if (D4MUtils.configUploadEnable) {
                                ToastUtils.showShort(activity, "参数上报失败")
                            }
                        }

                        override fun onSuccess(data: Any) {
                            if (EnvHelper.isLogDebuggable()) {
                                XDLogger.d("uploadCurrentConfigParams 参数上报成功")
                            }
                            if (D4MUtils.configUploadEnable) {
                                ToastUtils.showShort(activity, "参数上报成功")
                            }
                        }
                    })
                )
        }
    }

    /**
     * Public entry point; all work and all callback results come from sdkInit.
     */
    override fun initSDK(activity: Activity, initParams: InitParams, callback: XDGInitCallback?) {
        sdkInit(activity, initParams, callback)
    }

    /**
     * Logs an error when false, so guards such as storeReview leave a trace when called too early.
     */
    override fun isInitialized(): Boolean {
        if (!initialized) {
            XDLogger.e("SDK has not been initialized yet. Please initialize it first.")
        }
        return initialized
    }

    override fun openWebPage(activity: Activity, url: String, callback: WebActionCallback?) {
        // A true result means the click came too soon after the last one, so the call is dropped
        // without invoking the callback.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (url.isEmpty()) {
            XDLogger.e("open web page error: url is null or empty")
            // An empty URL is reported to the callback as action 0 with no data.
            callback?.onAction(0, null)
            return
        }
        WebRequest.openWebPage(
            WebParams.newBuilder().activity(activity).url(url).build(),
            callback
        )
    }

    override fun preloadWebPage(activity: Activity, url: String) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (url.isEmpty()) {
            XDLogger.e("preloadWebPage error: url is null or empty")
            return
        }
        WebRequest.preloadWebPage(
            WebParams.newBuilder().activity(activity).url(url).build()
        )
    }

    /**
     * Reaches the third-track module by service name; if it was not loaded, the IscException is
     * logged and the id is not set.
     */
    override fun setAFCustomerId(customerId: String) {
        try {
            IscServiceManager.getService("XDThirdTrack")
                .getMethod("setAppsflyerCustomerUserId")
                .call(customerId)
        } catch (e: IscException) {
            XDLogger.w("setAppsflyerCustomerUserId failed: " + e.message)
        }
    }

    /**
     * Res gets the raw index and the tap SDK gets the mapped wrapper; for example 13 maps to VI,
     * while -1 or any value above 13 maps to AUTO.
     */
    override fun setLanguage(language: Int) {
        Res.INSTANCE.init(language)
        val languageWrapper = when (language) {
            0 -> LanguageWrapper.ZH_CN
            1 -> LanguageWrapper.ZH_TW
            2 -> LanguageWrapper.EN
            3 -> LanguageWrapper.TH
            4 -> LanguageWrapper.ID
            5 -> LanguageWrapper.KR
            6 -> LanguageWrapper.JP
            7 -> LanguageWrapper.DE
            8 -> LanguageWrapper.FR
            9 -> LanguageWrapper.PT
            10 -> LanguageWrapper.ES
            11 -> LanguageWrapper.TR
            12 -> LanguageWrapper.RU
            13 -> LanguageWrapper.VI
            else -> LanguageWrapper.AUTO
        }
        TapSDKWrapper.setupLanguage(languageWrapper)
    }

    /**
     * Does nothing while the SDK is not initialized or when the click comes too soon after the
     * last one.
     */
    override fun storeReview(context: Context) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return
        }
        if (!isInitialized()) {
            return
        }
        try {
            // Targets the Play Store app directly; if it is absent, startActivity throws, the
            // error is logged, and the browser fallback below is tried.
            val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=${LifeUtil.getApp().packageName}")
                setPackage("com.android.vending")
            }
            context.startActivity(marketIntent)
            // Returning here skips the browser fallback once the store app has opened.
            return
        } catch (e: Exception) {
            XDLogger.w("storeReview error: " + e.message)
        } catch (e: Error) {
            XDLogger.w("storeReview error: " + e.message)
        }
        // 应用商店无法打开时改用浏览器打开
        try {
            // Opens the same app page as a web URL in any app that handles it; if that also fails,
            // the error is only logged.
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${LifeUtil.getApp().packageName}")
            )
            context.startActivity(browserIntent)
        } catch (e: Exception) {
            XDLogger.w("storeReview error: " + e.message)
        } catch (e: Error) {
            XDLogger.w("storeReview error: " + e.message)
        }
    }

    override fun trackEvent(eventName: String, map: Map<String, Any>?) {
        // A null map is passed on as an empty map, so the tracker always receives a non-null map.
        EventTrackerManager.trackEvent(eventName, map ?: emptyMap())
    }

    /**
     * Declares JSONException so Java callers must handle the exception that building the role
     * payload can raise.
     */
    @Throws(JSONException::class)
    override fun trackRole(roleInfo: RoleInfo) {
        EventTrackerManager.trackRole(roleInfo)
    }

    /**
     * 外部模块
     */
    sealed class Module(val moduleLoaderName: String) {
        //账号管理
        object Account : Module("com.xd.sdk.account.loader")

        //支付
        object Payment : Module("com.xd.sdk.payment.loader")

        //三方登录
        object ThirdLogin : Module("com.xd.third.login.loader")

        //三方中国登录
        object ThirdLoginCN : Module("com.xd.third.logincn.loader")

        //三方登陆-Track
        object ThirdTrack : Module("com.xd.third.track.loader")

        //推送
        object Push : Module("com.xd.sdk.push.loader")
    }
}
