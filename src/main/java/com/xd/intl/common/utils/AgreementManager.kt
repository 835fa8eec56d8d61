/*
 * Decides whether the player must see the agreement dialog before continuing, shows it, and
 * records what was accepted. checkAgreementSignedStatus fetches the server agreement config,
 * falling back to its cache and then to a built-in default picked by CN mode or region. It stores
 * the config in curSessionAgreement and compares its version with the version saved in shared
 * preferences for that region; when no saved record exists, an older-SDK preference store is
 * consulted and migrated. Agreeing updates curSessionAgreement and the KR push choices, and
 * uploadAgreementConfirm later sends that choice to the server and only then saves it as signed.
 * Declining calls mExitCallback or ends the process.
 */
package com.xd.intl.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.data.model.DeviceConfig
import com.xd.intl.common.data.model.DevicePreferencesConfig
import com.xd.intl.common.entities.AgreementConfigV2
import com.xd.intl.common.entities.AgreementConfigV2Wrapper
import com.xd.intl.common.entities.AgreementConfirmParam
import com.xd.intl.common.entities.AgreementConfirmResult
import com.xd.intl.common.entities.AgreementOptionConfig
import com.xd.intl.common.entities.SubAgreement
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.CommonApiManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.tracker.aliyun.AgreementLogger
import com.xd.intl.common.ui.AgreementDialogFragmentV2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

/**
 * 协议管理
 */
class AgreementManager private constructor() {

    /**
     * Holds the singleton and the built-in default configs, which are built only when neither the
     * server nor its cache supplies a config.
     */
    companion object {
        /**
         * The new store keeps one JSON config per region under KEY_FOR_NEW_AGREEMENT + region; the
         * two old store names are only read and cleared when migrating a signature from an older
         * SDK.
         */
        private const val KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_"
        private const val SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config"

        private const val SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config"
        private const val SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference"

        /**
         * Names of the two sub-agreements attached to every non-CN default config, each paired
         * with the matching default document link below.
         */
        const val SUB_USER_AGREEMENT = "terms-of-service"
        const val SUB_PRIVACY_POLICY = "privacy-policy"

        const val DEFAULT_USER_AGREEMENT_GLOBAL = "https://protocol.vendor.example/sdk-agreement-1.0.0.html"

        const val DEFAULT_PRIVACY_POLICY_GLOBAL = "https://protocol.vendor.example/sdk-privacy-1.0.0.html"

        /**
         * AGREEMENT_VERSION is the version of the CN, catch-all and US defaults;
         * AGREEMENT_REGION_DF is the region of the CN default and of the catch-all default, while
         * KR carries KR_AGREEMENT_VERSION.
         */
        private const val AGREEMENT_VERSION = "1.0.0"
        private const val AGREEMENT_REGION_DF = "DF"

        private const val KR_AGREEMENT_VERSION = "1.0.1"

        /**
         * Option names matched by onAgreed and used as keys in the upload extras and the logger
         * extras; in onAgreed only the two push names change stored state.
         */
        private const val SPECIAL_KR_OPTION_AGREEMENT = "agreement"
        private const val SPECIAL_KR_OPTION_PRIVACY = "privacy"
        private const val SPECIAL_KR_OPTION_AGE = "age"
        private const val SPECIAL_KR_OPTION_DAY_PUSH = "dayPush"
        private const val SPECIAL_KR_OPTION_NIGHT_PUSH = "nightPush"

        private const val SPECIAL_US_OPTION_AGE = "age16"

        /**
         * Returns the single lazily created instance; creation is synchronized, so concurrent
         * first calls get the same object.
         */
        fun getInstance() = instance

        /**
         * Picks the dialog text: the first-time variants (titleFirst, summaryFirst, promptFirst)
         * when isFirstCheck is true, the regular ones otherwise. Button labels, agreeAll and
         * options come from the same config either way, the options list is passed as is rather
         * than copied, and version and sub-agreements are not carried into the wrapper.
         */
        fun generateAgreementConfigWrapper(
            agreementConfigV2: AgreementConfigV2,
            isFirstCheck: Boolean
        ): AgreementConfigV2Wrapper {
            return if (isFirstCheck) {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion,
                    agreementConfigV2.titleFirst,
                    agreementConfigV2.summaryFirst,
                    agreementConfigV2.promptFirst,
                    agreementConfigV2.agree,
                    agreementConfigV2.disagree,
                    agreementConfigV2.agreeAll,
                    agreementConfigV2.options
                )
            } else {
                AgreementConfigV2Wrapper(
                    agreementConfigV2.agreementRegion,
                    agreementConfigV2.title,
                    agreementConfigV2.summary,
                    agreementConfigV2.prompt,
                    agreementConfigV2.agree,
                    agreementConfigV2.disagree,
                    agreementConfigV2.agreeAll,
                    agreementConfigV2.options
                )
            }
        }

        /**
         * CN fallback: texts come from the "_cn" string resources, and agreeAll, options and
         * sub-agreements are all null.
         */
        private fun generateCNDefaultAgreementConfig(appContext: Context): AgreementConfigV2 {
            return AgreementConfigV2(
                AGREEMENT_VERSION,
                AGREEMENT_REGION_DF,
                titleFirst = Res.getStringValue(appContext, "xdg_default_agreement_title_first_cn"),
                summaryFirst = Res.getStringValue(appContext, "xdg_default_agreement_summary_first_cn"),
                promptFirst = Res.getStringValue(appContext, "xdg_default_agreement_prompt_first_cn"),
                title = Res.getStringValue(appContext, "xdg_default_agreement_title_cn"),
                summary = Res.getStringValue(appContext, "xdg_default_agreement_summary_cn"),
                prompt = Res.getStringValue(appContext, "xdg_default_agreement_prompt_cn"),
                agree = Res.getStringValue(appContext, "xdg_common_accept"),
                disagree = Res.getStringValue(appContext, "xdg_common_decline"),
                agreeAll = null,
                options = null,
                subAgreements = null
            )
        }

        /**
         * Catch-all default for regions other than KR and US; targetRegion becomes the config's
         * region, and getDefaultAgreementConfigByRegion always passes "DF" here. It has an empty
         * options list and the two default sub-agreements.
         */
        private fun generateGlobalDefaultAgreementConfig(
            appContext: Context,
            targetRegion: String
        ): AgreementConfigV2 {
            return AgreementConfigV2(
                AGREEMENT_VERSION,
                targetRegion,
                titleFirst = Res.getStringValue(appContext, "xdg_default_agreement_title_first"),
                summaryFirst = Res.getStringValue(appContext, "xdg_default_agreement_summary_first"),
                promptFirst = Res.getStringValue(appContext, "xdg_default_agreement_prompt_first"),
                title = Res.getStringValue(appContext, "xdg_default_agreement_title"),
                summary = Res.getStringValue(appContext, "xdg_default_agreement_summary"),
                prompt = Res.getStringValue(appContext, "xdg_default_agreement_prompt"),
                agree = Res.getStringValue(appContext, "xdg_common_accept"),
                disagree = Res.getStringValue(appContext, "xdg_common_decline"),
                agreeAll = null,
                options = listOf(),
                subAgreements = listOf(
                    SubAgreement(
                        SUB_USER_AGREEMENT,
                        DEFAULT_USER_AGREEMENT_GLOBAL
                    ),
                    SubAgreement(
                        SUB_PRIVACY_POLICY,
                        DEFAULT_PRIVACY_POLICY_GLOBAL
                    )
                )
            )
        }

        /**
         * KR default with version KR_AGREEMENT_VERSION, the same title and prompt for first and
         * repeat views, no summaries, and an agree-all label. It has five options: agreement,
         * privacy and age are built with true as the first argument, and day and night push with
         * false.
         */
        private fun generateKRDefaultAgreementConfig(appContext: Context): AgreementConfigV2 {
            val title = Res.getStringValue(appContext, "xdg_default_agreement_title_kr")
            val prompt = Res.getStringValue(appContext, "xdg_default_agreement_prompt_kr")
            val agree = Res.getStringValue(appContext, "xdg_special_kr_agreement_btn_agree")
            val disagree = Res.getStringValue(appContext, "xdg_special_kr_agreement_btn_disagree")
            val agreeAll = Res.getStringValue(appContext, "xdg_default_agreement_all_options_kr")
            val provideKRAgreementStr =
                Res.getStringValue(appContext, "xdg_default_agreement_kr_options_user_agreement")
            val provideKRAgreement =
                AgreementOptionConfig(true, provideKRAgreementStr, SPECIAL_KR_OPTION_AGREEMENT)

            val providePrivacyPolicyStr = Res.getStringValue(
                appContext,
                "xdg_default_agreement_kr_options_privacy_policy"
            )
            val providePrivacyPolicy = AgreementOptionConfig(true, providePrivacyPolicyStr, SPECIAL_KR_OPTION_PRIVACY)

            val userAgeStr = Res.getStringValue(appContext, "xdg_default_agreement_kr_options_user_age")
            val userAge = AgreementOptionConfig(true, userAgeStr, SPECIAL_KR_OPTION_AGE)

            val dayPushStr = Res.getStringValue(appContext, "xdg_default_agreement_kr_options_day_push")
            val dayPush = AgreementOptionConfig(false, dayPushStr, SPECIAL_KR_OPTION_DAY_PUSH)

            val nightPushStr = Res.getStringValue(appContext, "xdg_default_agreement_kr_options_night_push")
            val nightPush = AgreementOptionConfig(false, nightPushStr, SPECIAL_KR_OPTION_NIGHT_PUSH)
            val options = listOf(
                provideKRAgreement, providePrivacyPolicy, userAge,
                dayPush, nightPush
            )

            return AgreementConfigV2(
                KR_AGREEMENT_VERSION,
                "KR",
                titleFirst = title,
                summaryFirst = null,
                promptFirst = prompt,
                title = title,
                summary = null,
                prompt = prompt,
                agree = agree,
                disagree = disagree,
                agreeAll = agreeAll,
                options = options,
                subAgreements = listOf(
                    SubAgreement(
                        SUB_USER_AGREEMENT,
                        DEFAULT_USER_AGREEMENT_GLOBAL
                    ),
                    SubAgreement(
                        SUB_PRIVACY_POLICY,
                        DEFAULT_PRIVACY_POLICY_GLOBAL
                    )
                )
            )
        }

        /**
         * Go by the resource keys, not the local names: each text field receives the resource
         * whose key matches the field, so titleFirst gets the title_first string and summary gets
         * the summary string. Its texts therefore equal the global default's; it differs by region
         * "US" and a single age option built with true.
         */
        private fun generateUSDefaultAgreementConfig(appContext: Context): AgreementConfigV2 {
            val title = Res.getStringValue(appContext, "xdg_default_agreement_title_first")
            val prompt = Res.getStringValue(appContext, "xdg_default_agreement_summary_first")
            val agree = Res.getStringValue(appContext, "xdg_default_agreement_prompt_first")
            val disagree = Res.getStringValue(appContext, "xdg_default_agreement_title")
            val agreeAll = Res.getStringValue(appContext, "xdg_default_agreement_summary")
            val summary = Res.getStringValue(appContext, "xdg_default_agreement_prompt")
            val agreeStr = Res.getStringValue(appContext, "xdg_common_accept")
            val disagreeStr = Res.getStringValue(appContext, "xdg_common_decline")

            val optionTitle = Res.getStringValue(LifeUtil.getApp(), "xdg_default_agreement_us_options_title")
            val option = AgreementOptionConfig(true, optionTitle, SPECIAL_US_OPTION_AGE)
            val options = listOf(option)

            return AgreementConfigV2(
                AGREEMENT_VERSION,
                "US",
                titleFirst = title,
                summaryFirst = prompt,
                promptFirst = agree,
                title = disagree,
                summary = agreeAll,
                prompt = summary,
                agree = agreeStr,
                disagree = disagreeStr,
                agreeAll = null,
                options = options,
                subAgreements = listOf(
                    SubAgreement(
                        SUB_USER_AGREEMENT,
                        DEFAULT_USER_AGREEMENT_GLOBAL
                    ),
                    SubAgreement(
                        SUB_PRIVACY_POLICY,
                        DEFAULT_PRIVACY_POLICY_GLOBAL
                    )
                )
            )
        }

        /**
         * Backing value for getInstance.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AgreementManager() }
    }

    /**
     * Agreement for this session: set to the loaded config by handleAgreementConfig, and replaced
     * by the dialog's copy when the player agrees. While it is null, updateDevicePreferences and
     * uploadAgreementConfirm return early and clear shows no dialog.
     */
    private var curSessionAgreement: AgreementConfigV2? = null

    /**
     * Called when the player declines; when it is null, declining ends the process instead.
     */
    var mExitCallback: IExitCallback? = null

    /**
     * Stores the config as the session agreement before the check, so later calls see it even when
     * no dialog is shown. It then either shows the dialog or continues straight to onAgreedFunc.
     */
    private fun handleAgreementConfig(
        activity: Activity,
        agreementConfigV2: AgreementConfigV2,
        onAgreedFunc: () -> Unit
    ) {
        curSessionAgreement = agreementConfigV2
        checkAgreementNeedShow(agreementConfigV2) { shouldShowAgreementDialog, isFirstCheck ->
            if (shouldShowAgreementDialog) {
                showAgreementDialog(activity, agreementConfigV2, isFirstCheck, onAgreedFunc)
            } else {
                onAgreedFunc()
            }
        }
    }

    /**
     * Builds the fallback config. CN mode needs no network. Otherwise a cached target region wins;
     * without one, the region comes from the IP area lookup, and its countryCode picks the
     * default.
     */
    private fun getDefaultAgreementConfigObs(): Observable<AgreementConfigV2> {
        return if (XDConfigManager.getInstance().isRegionTypeCN()) {
            val result = generateCNDefaultAgreementConfig(LifeUtil.getApp())
            Observable.just(result)
        } else {
            val cachedTargetRegion = EnvHelper.getTargetCountryOrRegion()
            val defaultAgreement = if (cachedTargetRegion.isNullOrEmpty()) {
                // On lookup failure the region info cache is used, or else a location built
                // locally from the app context; the lookup error itself is only logged.
                Api.getInstance().ipApiService.areaInformation.onErrorResumeNext(
                    Function<Throwable, Observable<XDGRegionInfo>> { throwable ->
                        val cachedRespV2 = LocalCacheManager.getRegionInfoCache()
                        // The log reports only whether the cache was null; the cache is read again
                        // inside just() for the value actually emitted.
                        XDLogger.i("check area info failed: ${throwable.message}, try to read cache: ${cachedRespV2 == null}")
                        Observable.just(
                            LocalCacheManager.getRegionInfoCache()
                                ?: LocationUtils.getLocalLocationParamWithoutDeviceInfo(LifeUtil.getApp())
                        )
                    }
                ).flatMap { respV2 ->
                    Observable.just(getDefaultAgreementConfigByRegion(respV2.countryCode))
                }
            } else {
                Observable.just(getDefaultAgreementConfigByRegion(cachedTargetRegion))
            }

            return defaultAgreement
        }
    }

    /**
     * Collapses any country code to "KR", "US" or "DF", matching case-sensitively, so "kr" and
     * "JP" both fall to "DF" and get the global default. The case-insensitive checks below
     * therefore only ever see those three values.
     */
    private fun getDefaultAgreementConfigByRegion(region: String): AgreementConfigV2 {
        val targetRegion = when (region) {
            "KR", "US" -> region
            else -> AGREEMENT_REGION_DF
        }
        XDLogger.i("get default agreement config: $targetRegion")
        return when {
            "KR".equals(targetRegion, true) ->
                generateKRDefaultAgreementConfig(LifeUtil.getApp())

            "US".equals(targetRegion, true) ->
                generateUSDefaultAgreementConfig(LifeUtil.getApp())

            else -> {
                generateGlobalDefaultAgreementConfig(LifeUtil.getApp(), targetRegion)
            }
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, hence the suppression.
     */
    @SuppressLint("CheckResult")
    fun checkAgreementSignedStatus(activity: Activity, onAgreedFunc: () -> Unit) {
        // With the agreement UI disabled, nothing is fetched or shown and the caller continues at
        // once.
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip check")
            onAgreedFunc()
            return
        }
        // A fresh server config is cached before it is passed on, so a later failed fetch can
        // reuse it.
        val serverAgreementObs = Api.getInstance().commonApiService.fetchAgreementConfigV2().map {
            LocalCacheManager.saveServerAgreementConfigV2(it)
            it
        }.onErrorResumeNext(Function<Throwable, Observable<AgreementConfigV2>> { throwable ->
            val cache = LocalCacheManager.getServerAgreementConfigV2Cache()
            XDLogger.i("fetch agreement failed: ${throwable.message}, try to get cache: ${cache == null}")
            if (cache != null) {
                Observable.just(cache)
            } else {
                getDefaultAgreementConfigObs()
            }
        })

        // Work runs on the io scheduler, and the result is handled on the main thread, where the
        // dialog is shown; the loading transformer is bound to the given activity.
        serverAgreementObs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLoadingTransformer.newAutoLoadingTransformer(activity))
            .subscribe(
                NetRespObserver(
                    object : OnNetReqResultListener<AgreementConfigV2> {
                        override fun onSuccess(agreement: AgreementConfigV2) {
                            handleAgreementConfig(activity, agreement, onAgreedFunc)
                        }

                        // Reached when the whole chain errors, fallbacks included; the player is
                        // let through without a dialog rather than blocked.
                        override fun onFailure(
                            httpErrCode: Int, xdgError: XDGError
                        ) {
                            XDLogger.w("checkAgreementSignedStatus unexpected error: $xdgError")
                            onAgreedFunc()
                        }
                    }))
    }

    /**
     * Acts only on KR configs with options. It copies the day and night push choices into the
     * local cache and into the session store, where updateDevicePreferences reads them; other
     * options and other regions change nothing.
     */
    private fun onAgreed(agreementConfigV2: AgreementConfigV2) {
        val agreementOptionConfigs = agreementConfigV2.getOptions()?.takeIf { it.isNotEmpty() } ?: return
        if ("KR" == agreementConfigV2.getAgreementRegion()) {
            for (option in agreementOptionConfigs) {
                val supportMsgServiceKey = option.getName()
                if (SPECIAL_KR_OPTION_DAY_PUSH == supportMsgServiceKey) {
                    LocalCacheManager.setCurrentKRDayPushServiceEnable(option.isSelected())
                    CurrentSessionDataManager.getInstance()
                        .setKrOptionalDayPushSelected(option.isSelected())
                } else if (SPECIAL_KR_OPTION_NIGHT_PUSH == supportMsgServiceKey) {
                    LocalCacheManager.setCurrentKRNightPushServiceEnable(option.isSelected())
                    CurrentSessionDataManager.getInstance()
                        .setKrOptionalNightPushSelected(option.isSelected())
                }
            }
        }
    }

    /**
     * Sends push preferences to the server and needs a session agreement. For KR it sends the day
     * and night flags from the session store, so onAgreed must have run first; every other region
     * sends pushNotification = true. The result is only logged.
     */
    fun updateDevicePreferences() {
        val agreement = curSessionAgreement ?: return
        var deviceConfigBuilder: DevicePreferencesConfig
        if ("KR" == agreement.getAgreementRegion()) {
            deviceConfigBuilder = DevicePreferencesConfig(
                deviceConfig = DeviceConfig(
                    dayPushNotification = CurrentSessionDataManager.getInstance()
                        .isKrOptionalDayPushSelected(),
                    nightPushNotification = CurrentSessionDataManager.getInstance()
                        .isKrOptionalNightPushSelected()
                )
            )
        } else {
            deviceConfigBuilder = DevicePreferencesConfig(
                deviceConfig = DeviceConfig(
                    pushNotification = true
                )
            )
        }

        CommonApiManager.updateDevicePreferences(deviceConfigBuilder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                NetworkObserver<Unit>() {
                override fun onRequestSuccess(data: Unit) {
                    XDLogger.i("updateDevicePreferencesOnAgreed success")
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    XDLogger.w("updateDevicePreferencesOnAgreed error: ${networkError.getDetailMsg()}")
                }
            })
    }

    /**
     * Shows the dialog for the given config; a null config returns without showing anything or
     * invoking onAgreedFunc.
     */
    private fun showAgreementDialog(
        activity: Activity,
        agreementConfig: AgreementConfigV2?,
        isFirstCheck: Boolean,
        onAgreedFunc: (() -> Unit)? = null,
    ) {
        agreementConfig ?: return
        // The dialog, onAgreed and the logger all work on result. On agree, result becomes
        // curSessionAgreement, so the confirmation upload and the saved record carry the player's
        // choices.
        val copiedOptions = agreementConfig.getOptions()?.mapTo(arrayListOf()) { it.copy() }
        val result = agreementConfig.copy(options = copiedOptions)
        // With no logged-in user, the logger receives an empty uid.
        val uid = GlobalUserStore.INSTANCE.currentXDUser?.id ?: ""
        // Logger agreement type: 2 = KR, 3 = US, 1 = everything else
        val agreementType = when (result.getAgreementRegion()) {
            "KR" -> 2
            "US" -> 3
            else -> 1
        }
        val dialog = AgreementDialogFragmentV2.newInstance(
            generateAgreementConfigWrapper(result, isFirstCheck)
        ) { isAgree ->
            if (isAgree) {
                curSessionAgreement = result
                onAgreed(result)
                AgreementLogger.getInstance().loginAgreePrivacy(
                    agreementType,
                    uid,
                    result.getAgreementRegion() ?: "",
                    result.agreementVersion ?: "",
                    generateAgreementLoggerExtras(result)
                )
                onAgreedFunc?.invoke()
            } else {
                // If mExitCallback is set, its onExit handles the decline; with no callback the
                // elvis falls through and the process exits with status 0.
                mExitCallback?.onExit() ?: kotlin.system.exitProcess(0)
            }
        }
        // The dialog is hosted by the activity's framework fragment manager, and the ask event is
        // logged right after it is shown.
        dialog.show(activity.fragmentManager, "AgreementNativeDialogFragment")
        AgreementLogger.getInstance().loginAskPrivacy(
            agreementType, uid, result.getAgreementRegion(), result.agreementVersion
        )
    }

    /**
     * Reads the saved record for a region. It returns null when nothing is saved, the stored
     * string is empty or the string is not valid JSON. A valid record without agreementVersion
     * gives "", which checkAgreementNeedShow treats as a first check.
     */
    private fun getUserSignedAgreementVersion(region: String): String? {
        val content = (SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).getString(KEY_FOR_NEW_AGREEMENT + region, "")?.takeIf {
            it.isNotEmpty()
        } ?: return null)
        return try {
            val cacheConfig = JSONObject(content)
            cacheConfig.optString("agreementVersion")
        } catch (e: JSONException) {
            XDLogger.w("getUserSignedAgreementVersion error: $e")
            null
        }
    }

    /**
     * Saves the whole config as JSON under KEY_FOR_NEW_AGREEMENT + region, replacing any earlier
     * record for that region; a null region is concatenated as the text "null".
     */
    private fun saveUserSignedAgreement(agreementConfigV2: AgreementConfigV2?) {
        agreementConfigV2 ?: return
        SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).putString(
            KEY_FOR_NEW_AGREEMENT + agreementConfigV2.getAgreementRegion(),
            GsonUtils.obj2Json(agreementConfigV2)
        )
    }

    /**
     * Used when the new store has no usable record. CN reads one shared old store; elsewhere the
     * old store is per region and per user, and no user means no store. Any entry counts as an
     * earlier signature: the current config is saved as signed, the old store is cleared and no
     * dialog is shown. An empty or missing store shows the dialog as a first check, so both
     * callback flags always carry the same value.
     */
    private fun checkAgreementNeedShowOnOldSdk(
        agreementConfigV2: AgreementConfigV2,
        onCheckResult: (Boolean, Boolean) -> Unit
    ) {
        val sp: SP?
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            sp = SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL)
        } else {
            val currentUser = GlobalUserStore.INSTANCE.currentXDUser
            sp = if (currentUser == null) {
                null
            } else {
                SP.getSP(
                    "${SP_NAME_FOR_OLD_GLOBAL_PROTOCOL}_${agreementConfigV2.getAgreementRegion()}_${currentUser.id}"
                )
            }
        }
        val allData = sp?.all
        val shouldShowAgreement = allData == null || allData.isEmpty()
        if (!shouldShowAgreement) {
            saveUserSignedAgreement(agreementConfigV2)
            sp?.clear()
        }
        onCheckResult(shouldShowAgreement, shouldShowAgreement)
    }

    /**
     * Reports (show dialog, is first check) to onCheckResult. With a saved record, the dialog
     * shows when graterThan(remote version, saved version) is true, and a null remote version
     * never shows it.
     */
    private fun checkAgreementNeedShow(
        agreementConfigV2: AgreementConfigV2,
        onCheckResult: (Boolean, Boolean) -> Unit
    ) {
        // This path has its own guard, so a disabled UI reports no dialog and no first check.
        if (!EnvHelper.isIsAgreementUIEnable()) {
            onCheckResult(false, false)
            return
        }
        // Set when there is no region or no saved record, so that the old-SDK check decides
        // instead.
        var caughtException = false
        val region = agreementConfigV2.getAgreementRegion()
        if (region == null) {
            caughtException = true
        } else {
            val cachedAgreementVer = getUserSignedAgreementVersion(region)
            if (cachedAgreementVer == null) {
                caughtException = true
            } else {
                val remoteAgreementVer = agreementConfigV2.agreementVersion
                val shouldShowAgreementDialog =
                    if (remoteAgreementVer == null) {
                        false
                    } else {
                        graterThan(remoteAgreementVer, cachedAgreementVer)
                    }
                // isFirstCheck is true only for a saved record that lacks agreementVersion,
                // because getUserSignedAgreementVersion returns "" in that case.
                onCheckResult(shouldShowAgreementDialog, cachedAgreementVer.isEmpty())
            }
        }
        if (caughtException) {
            checkAgreementNeedShowOnOldSdk(agreementConfigV2, onCheckResult)
        }
    }

    /**
     * Confirms the session agreement to the server. It uploads only when graterThan says the
     * session version is above the one saved for that region, with an absent record compared as
     * "", and a null version never uploads. Only a success saves the record, so after a failure
     * the saved version stays unchanged and a later call uploads again.
     */
    fun uploadAgreementConfirm(userId: String) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip upload")
            return
        }
        val localAgreement = curSessionAgreement ?: return
        val alreadySignedAgreementVersion =
            getUserSignedAgreementVersion(localAgreement.getAgreementRegion() ?: "")
        val needUpload =
            if (localAgreement.agreementVersion == null) {
                false
            } else {
                graterThan(localAgreement.agreementVersion, alreadySignedAgreementVersion ?: "")
            }
        if (needUpload) {
            Api.getInstance().commonApiService.uploadAgreementConfirm(
                AgreementConfirmParam(
                    XDConfigManager.getInstance().getXDClientId(),
                    CurrentSessionDataManager.getInstance().getGuestUniqueID(),
                    localAgreement.getAgreementRegion(),
                    localAgreement.agreementVersion,
                    userId,
                    getUploadAgreementExtras(localAgreement)
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    NetRespObserver(
                        object : OnNetReqResultListener<AgreementConfirmResult> {
                            override fun onSuccess(result: AgreementConfirmResult) {
                                XDLogger.i("uploadAgreementConfirm success: $result")
                                // Saving here makes this version the saved one for the region, so
                                // later checks and uploads compare against it.
                                saveUserSignedAgreement(localAgreement)
                            }

                            override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                                XDLogger.e("uploadAgreementConfirm error: $httpErrCode, $xdgError")
                            }
                        }
                    )
                )
        }
    }

    /**
     * Maps each option's name to its selected flag; null options give null and an empty list gives
     * an empty map. A null name becomes the key "", and when options share a name the last one's
     * value wins. For the unchanged KR default, the keys are agreement, privacy, age, dayPush and
     * nightPush.
     */
    private fun getUploadAgreementExtras(agreement: AgreementConfigV2): Map<String, Any?>? {
        val systemOptions = agreement.getOptions() ?: return null
        val extra: MutableMap<String, Any?> = mutableMapOf()
        for (option in systemOptions) {
            extra[option.getName() ?: ""] = option.isSelected()
        }
        return extra
    }

    /**
     * Joins the options as name_enable or name_disable separated by commas, for example
     * "dayPush_enable,nightPush_disable"; null or empty options give "".
     */
    private fun generateAgreementLoggerExtras(agreementConfigV2: AgreementConfigV2): String {
        val temp = agreementConfigV2.getOptions()?.takeIf { it.isNotEmpty() } ?: return ""
        return temp.joinToString(separator = ",") { option ->
            "${option.getName()}_${if (option.isSelected()) {
                "enable"
            } else {
                "disable"
            }}"
        }
    }

    /**
     * Wipes every saved signature for all regions and shows the session agreement again as a first
     * check. On agree, updateDevicePreferences runs after the dialog has replaced
     * curSessionAgreement and applied onAgreed, so it sends the new push choices. With no session
     * agreement, no dialog appears and neither callback runs; with the UI disabled, only
     * onAgreedFunc runs.
     */
    fun clear(activity: Activity, onAgreedFunc: (() -> Unit)? = null) {
        if (!EnvHelper.isIsAgreementUIEnable()) {
            XDLogger.i("agreement ui is disabled, skip clear")
            onAgreedFunc?.invoke()
            return
        }
        SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).clear()
        showAgreementDialog(activity, curSessionAgreement, true) {
            updateDevicePreferences()
            onAgreedFunc?.invoke()
        }
    }
}
