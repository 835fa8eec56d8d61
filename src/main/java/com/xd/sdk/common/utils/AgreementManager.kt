/*
 * Decides whether the player must be shown the agreement dialog and records the outcome.
 * checkAgreementSignedStatus fetches the agreement config from the server, falls back to a cached
 * copy and then to built-in regional defaults, and keeps the result in curSessionAgreement. The
 * config's version is compared with the version stored locally for its region. When no record
 * exists, state kept in older preference stores is checked instead. The dialog's choices are
 * written back to curSessionAgreement. clear, updateDevicePreferences and uploadAgreementConfirm
 * read that field, so they do nothing useful until a config has been loaded. A local signed record
 * is written only after the confirmation upload succeeds, or when old-style state is migrated.
 */
package com.xd.sdk.common.utils

import io.reactivex.Observable
import android.app.Activity
import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import com.xd.sdk.common.base.NetRespObserver
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGRegionInfo
import com.xd.sdk.common.callback.IExitCallback
import com.xd.sdk.common.callback.OnNetReqResultListener
import com.xd.sdk.common.data.model.DeviceConfig
import com.xd.sdk.common.data.model.DevicePreferencesConfig
import com.xd.sdk.common.entities.AgreementConfigV2
import com.xd.sdk.common.entities.AgreementConfigV2Wrapper
import com.xd.sdk.common.entities.AgreementConfirmParam
import com.xd.sdk.common.entities.AgreementConfirmResult
import com.xd.sdk.common.entities.AgreementOptionConfig
import com.xd.sdk.common.entities.SubAgreement
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.net.Api
import com.xd.sdk.common.net.CommonApiManager
import com.xd.sdk.common.net.NetworkError
import com.xd.sdk.common.net.NetworkObserver
import com.xd.sdk.common.tracker.aliyun.AgreementLogger
import com.xd.sdk.common.ui.AgreementDialogFragmentV2
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.EnvHelper
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.core.utils.SP
import com.xd.sdk.core.utils.graterThan
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import kotlin.system.exitProcess

/**
 * @Description ASK user agreement
 */
class AgreementManager private constructor() {

    /**
     * Called when the player declines the agreement. When it is null, declining ends the whole
     * process with exitProcess(0).
     */
    var mExitCallback:IExitCallback? = null
    //当前登陆会话中的协议配置
    private var curSessionAgreement: AgreementConfigV2? = null

    /**
     * Reports two flags through the callback: whether to show the dialog, and whether it is a
     * first-time case. The second flag later picks the "first" texts in
     * generateAgreementConfigWrapper. A stored record for the config's region decides directly.
     * Without one, the older stores are consulted.
     */
    private fun checkAgreementNeedShow(v: AgreementConfigV2, function: (needShow: Boolean, needSave: Boolean) -> Unit) {
        if (EnvHelper.isIsAgreementUIEnable().not()) {
            function.invoke(false, false)  // the user agreement is disabled

            return
        }
        var needShow = false
        var needSave = false
        val region = v.agreementRegion
        if (region != null) {
            val signedAgreementVersion = getUserSignedAgreementVersion(region)
            // A stored record whose JSON lacks the version field yields "", not null. It lands
            // here with needSave true, so any later dialog uses the first-time texts.
            if (signedAgreementVersion != null) {//若本地存在协议标记
                //检查协議是否有更新
                val currentAVer = v.agreementVersion
                // If a newer version is only a version bump, the dialog is shown with the regular
                // texts. For example, stored "1.0.0" against server "1.0.1" shows it when
                // graterThan reports true. A missing current version never shows it.
                needShow = if (currentAVer != null) currentAVer.graterThan(signedAgreementVersion) else false
                needSave = signedAgreementVersion.isEmpty()
                function.invoke(needShow, needSave)

                return
            }
        }
        // Reached when the config has no region or nothing is stored for it.
        checkAgreementNeedShowOnOldSdk(v, function)
    }

    /**
     * Handles players who accepted under the older storage scheme. CN reads one shared store.
     * Other regions read a store keyed by region and current user id. With no logged-in user
     * outside CN, src stays null, so the dialog is shown.
     */
    private fun checkAgreementNeedShowOnOldSdk(v: AgreementConfigV2, function: (needShow: Boolean, needSave: Boolean) -> Unit) {
        var src: SP? = null
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            //兼容原版本协议状态
            src = SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL)
        } else {
            val cUser = GlobalUserStore.INSTANCE.currentXDUser
            if (cUser != null) {
                //兼容原版本协议状态
                src = SP.getSP(SP_NAME_FOR_OLD_GLOBAL_PROTOCOL + "_${v.agreementRegion}" + "_${cUser.id}")
            }
        }
        val all = src?.all
        // Any entry in the old store counts as acceptance. The current config is saved as signed
        // and the old store is wiped, so this migration runs once and the dialog is skipped.
        if (!all.isNullOrEmpty()) {
            saveUserSignedAgreement(v)
            src?.clear()
            function.invoke(false, false)
        } else {
            // No old state either: show the dialog with first-time texts.
            function.invoke(true, true)
        }
    }

    /**
     * Reads the JSON that saveUserSignedAgreement stored for this region and returns its version
     * field. It returns null when nothing is stored or the JSON fails to parse. It returns "" when
     * the field is absent. The key name is taken from the property reference, so it follows the
     * property's name.
     */
    private fun getUserSignedAgreementVersion(agreementRegion: String): String? {
        val signedJsonData = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).getString(KEY_FOR_NEW_AGREEMENT + agreementRegion, "")
        if (!signedJsonData.isNullOrEmpty()) {
            try {
                val signedJsonObj = JSONObject(signedJsonData)
                return signedJsonObj.optString(AgreementConfigV2::agreementVersion.name)
            } catch (je: JSONException) {
                XDLogger.w("getUserSignedAgreementVersion error: $je")
            }
        }

        return null
    }

    /**
     * Maps any region other than exactly "KR" or "US" to the default region. The first check is
     * case-sensitive, so "kr" becomes "DF" and gets the global config, despite the ignoreCase
     * comparisons below.
     */
    private fun getDefaultAgreementConfigByRegion(region: String): AgreementConfigV2 {
        var agreementRegion = region
        if (agreementRegion != "KR" && agreementRegion != "US") {
            agreementRegion = AGREEMENT_REGION_DF
        }
        XDLogger.i("get default agreement config: $agreementRegion")
        val context = LifeUtil.getApp()

        return if ("KR".equals(agreementRegion, ignoreCase = true)) {
            generateKRDefaultAgreementConfig(context)
        } else if ("US".equals(agreementRegion, ignoreCase = true)) {
            generateUSDefaultAgreementConfig(context)
        } else generateGlobalDefaultAgreementConfig(context, agreementRegion)
    }

    /**
     * Builds the fallback config when neither the server nor the cache has one. CN always gets the
     * CN default. Otherwise a configured target region wins. Failing that, the region comes from
     * an IP area lookup, then the cached region info, then a locally derived location.
     */
    private fun getDefaultAgreementConfigObs(): Observable<AgreementConfigV2> {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            val context = LifeUtil.getApp()

            return Observable.just(generateCNDefaultAgreementConfig(context))
        }
        val targetCountryOrRegion = EnvHelper.getTargetCountryOrRegion()
        return if (!targetCountryOrRegion.isNullOrEmpty()) {
            Observable.just(getDefaultAgreementConfigByRegion(targetCountryOrRegion))
        } else Api.getInstance().getIpApiService().getAreaInformation().onErrorResumeNext { throwable: Throwable ->
            val regionInfoCache = LocalCacheManager.getRegionInfoCache()
            XDLogger.i("check area info failed: " + throwable.message + ", try to read cache: " + (regionInfoCache == null))
            Observable.just(LocalCacheManager.getRegionInfoCache() ?: LocationUtils.getLocalLocationParamWithoutDeviceInfo())
        }.flatMap { v: XDGRegionInfo -> Observable.just(getDefaultAgreementConfigByRegion(v.countryCode)) }
    }

    /**
     * Stores the whole config as JSON under the region-specific key. getUserSignedAgreementVersion
     * later reads only its version field back. A null config is ignored.
     */
    private fun saveUserSignedAgreement(v: AgreementConfigV2?) {
        if (v != null) {
            SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).putString(KEY_FOR_NEW_AGREEMENT + v.agreementRegion, GsonUtils.obj2Json(v))
        }
    }

    /**
     * Stores the config as the session agreement before deciding, so clear and
     * uploadAgreementConfirm can use it even when no dialog appears. The callback runs right away
     * if no dialog is needed, or after the player agrees.
     */
    private fun handleAgreementConfig(activity: Activity, curSessionAgreement: AgreementConfigV2, function: (() -> Unit)) {
        this.curSessionAgreement = curSessionAgreement

        //检查是否需要展示弹框
        checkAgreementNeedShow(curSessionAgreement) { needShow: Boolean, needSave: Boolean ->
            if (needShow) {
                showAgreementDialog(activity, curSessionAgreement, needSave, function)
            } else {
                function.invoke()
            }
        }
    }

    //获取ASK用户完整协议状态
    fun checkAgreementSignedStatus(activity: Activity, onAgreedFunc: (() -> Unit)) {
        // With the UI disabled the network is not touched and the player is treated as having
        // agreed.
        if (EnvHelper.isIsAgreementUIEnable().not()) {
            XDLogger.i("agreement ui is disabled, skip check")
            onAgreedFunc.invoke() //The user's full agreement status has been agreed to
        } else {
            // A successful fetch is cached before use, so a later failed fetch can fall back to
            // it. On error the cached config is used, or the default observable when there is no
            // cache. The request runs on the IO scheduler, and the callbacks run on the main
            // thread.
            Api.getInstance().getCommonApiService().fetchAgreementConfigV2().map { config ->
                LocalCacheManager.saveServerAgreementConfigV2(config)
                config
            }.onErrorResumeNext { throwable: Throwable ->
                val c = LocalCacheManager.getServerAgreementConfigV2Cache()
                XDLogger.i("fetch agreement failed: " + throwable.message + ", try to get cache: " + (c == null))
                if (c != null) {
                    Observable.just(c)
                } else {
                    getDefaultAgreementConfigObs()
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<AgreementConfigV2> {
                    override fun onSuccess(t: AgreementConfigV2) {
                        handleAgreementConfig(activity, t, onAgreedFunc)
                    }

                    // Even an unexpected failure lets the flow continue as if agreed, so login is
                    // never blocked here.
                    override fun onFailure(code: Int, xdgError: XDGError) {
                        XDLogger.w("checkAgreementSignedStatus unexpected error: $xdgError")
                        onAgreedFunc.invoke()
                    }
                }))
        }
    }

    /**
     * Shows the dialog for a copy of the config. The dialog edits the copy's option selections,
     * and the copy becomes the session agreement only if the player agrees. isFirstSignal selects
     * the first-time or the regular texts. A null config shows nothing, and the callback is then
     * never invoked.
     */
    private fun showAgreementDialog(
        activity: Activity,
        v: AgreementConfigV2?,
        isFirstSignal: Boolean,
        function: (() -> Unit)? = null
    ) {
        if (v != null) {
            //避免原配置被修改
            val copyOptions = v.options?.map { option -> option.copy() }
            val v = v.copy(options = copyOptions)
            val userId = GlobalUserStore.INSTANCE.currentXDUser?.id ?: ""
            //区域类型：1 默认，2 韩区，3 美区
            val regionType = when (v.agreementRegion) {
                "KR" -> 2
                "US" -> 3
                else -> 1
            }

            val newUIConfig: AgreementConfigV2Wrapper = generateAgreementConfigWrapper(v, isFirstSignal)
            // Agreeing stores the edited copy, saves the KR push choices, logs the choices and
            // then runs the callback. Declining never runs the callback.
            val dialog = AgreementDialogFragmentV2.newInstance(newUIConfig) { isAgreed: Boolean ->
                if (isAgreed) {
                    /*--------------------up agreement case------------*/
                    // The session keeps the player's choices, which the confirmation upload sends.
                    curSessionAgreement = v
                    onAgreed(v)

                    //登陆协议：agree
                    AgreementLogger.getInstance()
                        .loginAgreePrivacy(regionType, userId, v.agreementRegion.orEmpty(), v.agreementVersion.orEmpty(), generateAgreementLoggerExtras(v))

                    function?.invoke()
                } else {
                    //登陆协议：disagree
                    //touch back,need exit
                    if (mExitCallback != null) {
                        mExitCallback?.onExit()
                    } else {
                        exitProcess(0)
                    }
                }
            }
            // The dialog goes through the Activity's platform FragmentManager. The "ask" event is
            // logged right after it is shown, before any answer.
            dialog.show(activity.fragmentManager, "AgreementNativeDialogFragment")

            //上报ASK协议弹窗
            AgreementLogger.getInstance()
                .loginAskPrivacy(regionType, userId, v.agreementRegion, v.agreementVersion)
        }
    }

    //保存韩区推送选项状态
    private fun onAgreed(v: AgreementConfigV2) {
        // Acts only for the KR region with at least one option. Only the day and night push
        // options are persisted, to the local cache and to the current session. Other options are
        // ignored here.
        v.options?.takeIf { it.isNotEmpty() }?.takeIf { "KR" == v.agreementRegion }?.forEach { option ->
            val key = option.name
            if (SPECIAL_KR_OPTION_DAY_PUSH == key) {
                LocalCacheManager.setCurrentKRDayPushServiceEnable(option.isSelected)
                CurrentSessionDataManager.getInstance().isKrOptionalDayPushSelected = option.isSelected
            } else if (SPECIAL_KR_OPTION_NIGHT_PUSH == key) {
                LocalCacheManager.setCurrentKRNightPushServiceEnable(option.isSelected)
                CurrentSessionDataManager.getInstance().isKrOptionalNightPushSelected = option.isSelected
            }
        }
    }

    /**
     * Encodes each option as name_enable or name_disable, joined by commas. Selected "dayPush" and
     * unselected "nightPush" give "dayPush_enable,nightPush_disable". A null or empty option list
     * gives "".
     */
    private fun generateAgreementLoggerExtras(v: AgreementConfigV2): String {
        return v.options?.takeIf { it.isNotEmpty() }?.joinToString(",") { option ->
            option.name + "_" + if (option.isSelected) "enable" else "disable"
        }.orEmpty()  //key1_enable,key2_disable
    }

    //上传协议修改状态同步给服务器，并清除协议勾选信息，并弹出协议信息给玩家确认
    fun clear(activity: Activity, function: (() -> Unit)? = null) {
        // With the UI disabled the callback still runs, so callers can chain on it either way.
        if (EnvHelper.isIsAgreementUIEnable().not()) {
            XDLogger.i("agreement ui is disabled, skip clear")
            function?.invoke()  //the user's full agreement status has been agreed to
        } else {
            // Removes the signed records of every region, not only the current one. A later
            // uploadAgreementConfirm then compares against "" and uploads again.
            SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).clear()
            val isFirstSignal = true
            // Re-shows the session agreement with first-time texts. Device preferences are pushed
            // only after the player agrees.
            showAgreementDialog(activity, curSessionAgreement, isFirstSignal) {
                updateDevicePreferences()
                function?.invoke()
            }
        }
    }

    /**
     * Sends the player's device preferences built from the session agreement. KR sends the day and
     * night push choices saved by onAgreed. Every other region sends allowTrack = true. The call
     * is fire-and-forget: success and failure are only logged. Nothing happens without a session
     * agreement.
     */
    fun updateDevicePreferences() {
        curSessionAgreement?.let {
            val config =
                if ("KR" == it.agreementRegion) {
                    //选项协议单独处理
                    DevicePreferencesConfig(
                        config = DeviceConfig(
                            enabledDaytime = CurrentSessionDataManager.getInstance().isKrOptionalDayPushSelected,
                            enabledNighttime = CurrentSessionDataManager.getInstance().isKrOptionalNightPushSelected
                        )
                    )
                } else {
                    DevicePreferencesConfig(config = DeviceConfig(allowTrack = true))
                }
            CommonApiManager.updateDevicePreferences(config)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetworkObserver<Unit>() {
                    override fun onRequestSuccess(data: Unit) {
                        XDLogger.i("updateDevicePreferencesOnAgreed success")
                    }

                    override fun onRequestFailure(networkError: NetworkError) {
                        XDLogger.w("updateDevicePreferencesOnAgreed error: ${networkError.detailMsg}")
                    }
                })
        }
    }

    fun uploadAgreementConfirm(userId: String) {
        if (EnvHelper.isIsAgreementUIEnable().not()) {
            XDLogger.i("agreement ui is disabled, skip upload")
            return
        }

        // Uploads only when the session version is newer than the locally signed one, or when
        // nothing is signed, since a missing record becomes "". A successful upload writes the
        // signed record. Until then, the next checkAgreementNeedShow still finds no record for
        // this region.
        curSessionAgreement?.let {
            //检查已签订过
            val region = it.agreementRegion
            val signedAVer = getUserSignedAgreementVersion(region.orEmpty())
            //对比版本号，判断是否需要上传
            val currentAVer = it.agreementVersion
            val needUpload = currentAVer != null && currentAVer.graterThan(signedAVer.orEmpty())
            if (needUpload) {
                Api.getInstance().getCommonApiService()
                    .uploadAgreementConfirm(
                        AgreementConfirmParam(
                            XDConfigManager.getInstance().getXDClientId(), CurrentSessionDataManager.getInstance().getGuestUniqueID(), it.agreementRegion,
                            it.agreementVersion, userId, getUploadAgreementExtras(it)
                        )
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetRespObserver(object : OnNetReqResultListener<AgreementConfirmResult> {
                        override fun onSuccess(t: AgreementConfirmResult) {
                            XDLogger.i("uploadAgreementConfirm success: $t")
                            saveUserSignedAgreement(it)
                        }

                        override fun onFailure(code: Int, xdgError: XDGError) {
                            XDLogger.e("uploadAgreementConfirm error: $code, $xdgError")
                        }
                    }))
            }
        }
    }

    /**
     * Maps each option name to its selection state, with null names as "". If names repeat,
     * associate keeps the last option's value. A null option list gives null extras.
     */
    private fun getUploadAgreementExtras(v: AgreementConfigV2): Map<String, Any>? {
        val extras = v.options?.associate { option -> option.name.orEmpty() to option.isSelected }
        return extras
    }

    companion object {
        const val DEFAULT_USER_AGREEMENT_GLOBAL = "https://protocol.vendor.example/sdk-agreement-1.0.0.html"
        const val DEFAULT_PRIVACY_POLICY_GLOBAL = "https://protocol.vendor.example/sdk-privacy-1.0.0.html"
        const val SUB_USER_AGREEMENT = "terms-of-service"
        const val SUB_PRIVACY_POLICY = "privacy-policy"

        /**
         * Region used for the CN default and for any region other than KR or US. The first
         * stored-record key is built from it for those configs.
         */
        private const val AGREEMENT_REGION_DF = "DF"
        /**
         * Version of the global, CN and US defaults. The KR default uses the separate KR version
         * below.
         */
        private const val AGREEMENT_VERSION = "1.0.0"  //default
        private const val KR_AGREEMENT_VERSION = "1.0.1"

        //NEW存储
        private const val SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config"
        /**
         * Prefix of the per-region key inside the store above. The region name is appended
         * directly.
         */
        private const val KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_"

        //韩区特殊选项协议配置标记
        private const val SPECIAL_KR_OPTION_AGREEMENT = "agreement"
        private const val SPECIAL_KR_OPTION_PRIVACY = "privacy"
        private const val SPECIAL_KR_OPTION_AGE = "age"
        private const val SPECIAL_KR_OPTION_DAY_PUSH = "dayPush"
        private const val SPECIAL_KR_OPTION_NIGHT_PUSH = "nightPush"

        //美区特殊选项协议配置标记
        private const val SPECIAL_US_OPTION_AGE = "age16"

        //OLD存储
        private const val SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config"
        private const val SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference"

        /**
         * Built-in config for the default region. It has both first-time and regular texts, no
         * options, no agree-all title and two sub-agreement links.
         */
        private fun generateGlobalDefaultAgreementConfig(context: Context, agreementRegion: String?): AgreementConfigV2 {
            //title
            val titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_first")
            //summary
            val summaryFirst = Res.getStringValue(context, "xdg_default_agreement_summary_first")
            //prompt
            val promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_first")
            //title
            val title = Res.getStringValue(context, "xdg_default_agreement_title")
            //summary
            val summary = Res.getStringValue(context, "xdg_default_agreement_summary")
            //prompt
            val prompt = Res.getStringValue(context, "xdg_default_agreement_prompt")
            //agree button title
            val agree = Res.getStringValue(context, "xdg_common_accept")
            //disagree button title
            val disagree = Res.getStringValue(context, "xdg_common_decline")

            //options
            val options = emptyList<AgreementOptionConfig>()

            val subAgreement1 = SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL)
            val subAgreement2 = SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
            val subAgreementConfig = listOf(subAgreement1, subAgreement2)

            return AgreementConfigV2(
                AGREEMENT_VERSION,
                agreementRegion,
                titleFirst,
                summaryFirst,
                promptFirst,
                title,
                summary,
                prompt,
                agree,
                disagree,
                null,
                options,
                subAgreementConfig
            )
        }

        /**
         * CN default, always tagged with the default region. It has no agree-all title, no options
         * and no sub-agreements.
         */
        private fun generateCNDefaultAgreementConfig(context: Context): AgreementConfigV2 {
            //title
            val titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_first_cn")
            //summary
            val summaryFirst = Res.getStringValue(context, "xdg_default_agreement_summary_first_cn")
            //prompt
            val promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_first_cn")
            //title
            val title = Res.getStringValue(context, "xdg_default_agreement_title_cn")
            //summary
            val summary = Res.getStringValue(context, "xdg_default_agreement_summary_cn")
            //prompt
            val prompt = Res.getStringValue(context, "xdg_default_agreement_prompt_cn")
            //agree button title
            val agree = Res.getStringValue(context, "xdg_common_accept")
            //disagree button title
            val disagree = Res.getStringValue(context, "xdg_common_decline")

            return AgreementConfigV2(
                AGREEMENT_VERSION, AGREEMENT_REGION_DF, titleFirst, summaryFirst, promptFirst, title, summary, prompt, agree, disagree,
                null, null, null
            )
        }

        /**
         * KR default, with its own version. First-time and regular texts are the same, and both
         * summaries are null. It has an agree-all title and five options. The three agreement
         * options are built with true and the two push options with false.
         */
        private fun generateKRDefaultAgreementConfig(context: Context): AgreementConfigV2 {
            //title
            val titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_kr")
            //summary
            val summaryFirst: String? = null
            //prompt
            val promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_kr")

            //title
            val title = titleFirst
            //summary
            val summary: String? = null
            //prompt
            val prompt = promptFirst
            //agree button title
            val agree = Res.getStringValue(context, "xdg_special_kr_agreement_btn_agree")
            //disagree button title
            val disagree = Res.getStringValue(context, "xdg_special_kr_agreement_btn_disagree")

            //agree all title
            val allOptionTitle = Res.getStringValue(context, "xdg_default_agreement_all_options_kr")
            //agree all options
            val agreementTitle = Res.getStringValue(context, "xdg_default_agreement_kr_options_user_agreement")
            val agreementOption = AgreementOptionConfig(true, agreementTitle, SPECIAL_KR_OPTION_AGREEMENT)
            val privacyTitle = Res.getStringValue(context, "xdg_default_agreement_kr_options_privacy_policy")
            val privacyOption = AgreementOptionConfig(true, privacyTitle, SPECIAL_KR_OPTION_PRIVACY)
            val ageTitle = Res.getStringValue(context, "xdg_default_agreement_kr_options_user_age")
            val ageOption = AgreementOptionConfig(true, ageTitle, SPECIAL_KR_OPTION_AGE)
            val dayPushTitle = Res.getStringValue(context, "xdg_default_agreement_kr_options_day_push")
            val dayPushOption = AgreementOptionConfig(false, dayPushTitle, SPECIAL_KR_OPTION_DAY_PUSH)
            val nightPushTitle = Res.getStringValue(context, "xdg_default_agreement_kr_options_night_push")
            val nightPushOption = AgreementOptionConfig(false, nightPushTitle, SPECIAL_KR_OPTION_NIGHT_PUSH)
            val options = listOf(agreementOption, privacyOption, ageOption, dayPushOption, nightPushOption)

            val subAgreement1 = SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL)
            val subAgreement2 = SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
            val subAgreementConfig = listOf(subAgreement1, subAgreement2)

            return AgreementConfigV2(
                KR_AGREEMENT_VERSION,
                "KR",
                titleFirst,
                summaryFirst,
                promptFirst,
                title,
                summary,
                prompt,
                agree,
                disagree,
                allOptionTitle,
                options,
                subAgreementConfig
            )
        }

        /**
         * US default, matching the global texts plus a single age option built with true, and the
         * same two sub-agreement links.
         */
        private fun generateUSDefaultAgreementConfig(context: Context): AgreementConfigV2 {
            //title
            val titleFirst = Res.getStringValue(context, "xdg_default_agreement_title_first")
            //summary
            val summaryFirst = Res.getStringValue(context, "xdg_default_agreement_summary_first")
            //prompt
            val promptFirst = Res.getStringValue(context, "xdg_default_agreement_prompt_first")
            //title
            val title = Res.getStringValue(context, "xdg_default_agreement_title")
            //summary
            val summary = Res.getStringValue(context, "xdg_default_agreement_summary")
            //prompt
            val prompt = Res.getStringValue(context, "xdg_default_agreement_prompt")
            //agree button title
            val agree = Res.getStringValue(context, "xdg_common_accept")
            //disagree button title
            val disagree = Res.getStringValue(context, "xdg_common_decline")

            //options
            val otherOptionTitle = Res.getStringValue(LifeUtil.getApp(), "xdg_default_agreement_us_options_title")
            val otherOptionConfig = AgreementOptionConfig(true, otherOptionTitle, SPECIAL_US_OPTION_AGE)
            val options = listOf(otherOptionConfig)

            val subAgreement1 = SubAgreement(SUB_USER_AGREEMENT, DEFAULT_USER_AGREEMENT_GLOBAL)
            val subAgreement2 = SubAgreement(SUB_PRIVACY_POLICY, DEFAULT_PRIVACY_POLICY_GLOBAL)
            val subAgreementConfig = listOf(subAgreement1, subAgreement2)

            return AgreementConfigV2(
                AGREEMENT_VERSION,
                "US",
                titleFirst,
                summaryFirst,
                promptFirst,
                title,
                summary,
                prompt,
                agree,
                disagree,
                null,
                options,
                subAgreementConfig
            )
        }

        /**
         * Chooses which text set the dialog shows. isFirstSignal picks the "first" title, summary
         * and prompt. Otherwise the regular ones are used. Region, buttons, the agree-all title
         * and options are passed through unchanged either way.
         */
        fun generateAgreementConfigWrapper(agreementConfigV2: AgreementConfigV2, isFirstSignal: Boolean): AgreementConfigV2Wrapper {
            return if (isFirstSignal) {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion, agreementConfigV2.titleFirst, agreementConfigV2.summaryFirst, agreementConfigV2.promptFirst,
                    agreementConfigV2.agree, agreementConfigV2.disagree, agreementConfigV2.agreeAll, agreementConfigV2.options
                )
            } else {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion, agreementConfigV2.title, agreementConfigV2.summary, agreementConfigV2.prompt,
                    agreementConfigV2.agree, agreementConfigV2.disagree, agreementConfigV2.agreeAll, agreementConfigV2.options
                )
            }
        }

        /**
         * Single shared instance, created on first access under a lock. The private constructor
         * leaves this the only way to obtain one.
         */
        val instance: AgreementManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AgreementManager() }

    }
}
