/*
 * Implements the wrapper's SDK feature interface on top of the TapTap SDK, covering SDK startup,
 * first-party login, compliance (anti-addiction) checks, event tracking and sharing. Each method
 * turns wrapper models into SDK options, and turns SDK results back into wrapper types, callbacks
 * or RxJava Singles. init has to run first: it starts the SDK with options built from Config and
 * then registers for TDID updates. Those updates go into one BehaviorSubject, which getCurrentTdid
 * and fetchTdid read. Integer codes from sharing and compliance map to wrapper codes, and any
 * unlisted code falls into an Unknown case.
 */
package com.xd.sdk.taptap.wrapper.impl

import android.app.Activity
import android.content.Context
import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.TapTapEventOptions
import com.taptap.sdk.core.TapTapLanguage
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapFirstPartyLogin
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.share.TapTapShareBuilder
import com.taptap.sdk.share.utils.TapTapShareUtil
import com.xd.sdk.taptap.wrapper.AntiAddictionCallback
import com.xd.sdk.taptap.wrapper.AntiAddictionCode
import com.xd.sdk.taptap.wrapper.ITapSdkFeature
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class TapSdk4Impl : ITapSdkFeature {

    /**
     * Holds the latest TDID and replays it to new subscribers, so fetchTdid resolves at once after
     * the first update. When registerTdid ends it with onError, the subject terminates: its value
     * stays null and every later fetchTdid fails with that error.
     */
    private val _tdidSubject = BehaviorSubject.create<String>()

    /**
     * The SDK is initialized before the TDID callback is registered, and the built options array
     * is spread into the vararg parameter.
     */
    override fun init(activity: Activity, config: Config) {
        // 初始化SDK
        TapTapSdk.init(activity, buildTapSdkOptions(config), *buildInitOptions(config))

        // 注册TDID
        registerTdid(config)
    }

    override fun setupLanguage(language: LanguageWrapper) {
        TapTapSdk.setPreferredLanguage(language.parse())
    }

    override fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callbackWrapper: LoginCallbackWrapper
    ) {
        TapTapFirstPartyLogin.login(
            permissions,
            activity,
            buildFirstPartyLoginOptions(options),
            loginCallback(callbackWrapper),
        )
    }

    override fun logout() {
        TapTapLogin.logout()
        TapTapEvent.clearUser()
    }

    override fun clearWebAuthCookie(context: Context) {
        TapTapLogin.logout()
    }

    /**
     * Only checks whether a current account object exists; no expiry or server check is made here.
     */
    override fun isTokenActive(): Boolean = TapTapLogin.getCurrentTapAccount() != null

    override fun getTapDBDeviceId(context: Context): String? = TapTapEvent.getDeviceId()

    /**
     * Null until the first TDID arrives, and also null once registerTdid has terminated the
     * subject with an error.
     */
    override fun getCurrentTdid(): String? = _tdidSubject.value

    /**
     * Takes the current TDID or waits for the next one; without one within timeout milliseconds it
     * fails with a TimeoutException, and after a failed registration it fails with that
     * registration error.
     */
    override fun fetchTdid(timeout: Long): Single<String> = _tdidSubject.firstOrError()
        .timeout(timeout, TimeUnit.MILLISECONDS)

    override fun startAntiAddiction(activity: Activity, userId: String, onResult: (Result<Boolean>) -> Unit) {
        // Results of this startup come through the listener set in registerAntiAddictionCallback,
        // as codes mapped by toAntiAddictionCode.
        TapTapCompliance.startup(activity, userId)
    }

    override fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            override fun onComplianceResult(code: Int, obj: Map<String, Any>?) {
                // The SDK's extra data map is passed through unchanged and may be null.
                callback.onCallback(toAntiAddictionCode(code), obj)
            }
        })
    }

    /**
     * A true status succeeds with true and a false status (over the limit) with false; a cancel
     * fails with "onCancel".
     */
    override fun checkPaymentLimit(activity: Activity, amount: Int): Single<Boolean> = Single.create<Boolean> { emitter ->
        TapTapCompliance.checkPaymentLimit(activity, amount, object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult) {
                // Both branches check disposal first, so a subscriber that has already disposed
                // receives nothing.
                if (result.status) {
                    emitSuccess(emitter)
                } else if (!emitter.isDisposed) {
                    emitter.onSuccess(false)
                }
            }

            override fun onCancel() {
                super.onCancel()
                // A user cancel is surfaced as an error, so subscribers cannot tell it apart from
                // onFail except by the message.
                emitError(emitter, TapTapException("onCancel"))
            }

            override fun onFail(exception: TapTapException) {
                emitError(emitter, exception)
            }
        })
    }

    override fun exitAntiAddiction() {
        TapTapCompliance.exit()
    }

    override fun trackEvent(eventName: String, obj: JSONObject?) {
        TapTapEvent.logEvent(eventName, obj)
    }

    override fun trackUserId(userId: String, obj: JSONObject?) = TapTapEvent.setUserId(userId, obj)

    override fun trackRole(roleId: String, roleName: String, roleLevel: Int, serverId: String) {
        // Two separate payloads are sent: the first server goes to userInitialize, then the
        // current server, name and level go to userUpdate.
        TapTapEvent.userInitialize(buildJson {
            it.put("first_server", serverId)
        })
        TapTapEvent.userUpdate(buildJson {
            it.put("current_server", serverId)
            it.put("user_name", roleName)
            it.put("level", roleLevel)
        })
    }

    override fun isTapTapInstalled(activity: Activity): Boolean = TapTapShareUtil.checkTapTapInstall(activity)

    override fun share(activity: Activity, options: ShareOptions): ShareResultCode = buildShareBuilder(options)
        .build()
        .share(activity).let {
            // For example, a return of -2 maps to Unsupported, and any value not listed, such as
            // 3, maps to Unknown.
            when (it) {
                0 -> ShareResultCode.Success
                -1 -> ShareResultCode.NotInstalled
                -2 -> ShareResultCode.Unsupported
                else -> ShareResultCode.Unknown
            }
        }

    /**
     * True only when the SDK reports the WEB login type; every other type gives false.
     */
    override fun isWebLogin(activity: Activity): Boolean = TapTapFirstPartyLogin.getLoginType(activity) ==
            LoginTypes.WEB


    /**
     * Each early exit terminates the subject with an error, so for this instance no TDID can be
     * delivered afterward.
     */
    private fun registerTdid(config: Config) {
        if (!config.isCn) {
            return _tdidSubject.onError(IllegalArgumentException("tdid is is disabled for non-CN regions"))
        }
        // Compared exactly against the configured key, so only that literal disables TDID here.
        if (config.themisOAIDKey == "be_ignore") {
            return _tdidSubject.onError(IllegalArgumentException("tdid is disabled by ignore key"))
        }
        // The safe call yields null when the service lookup returns null, so a non-null unit means
        // the callback was registered.
        val unit = ServiceManager.getService(GidService::class.java)?.registerTdidCallback(object : GidService.TdidCallback {
            override fun onTdidUpdated(tdid: String) {
                _tdidSubject.onNext(tdid)
            }
        })

        if (unit == null) _tdidSubject.onError(IllegalArgumentException("tdid service is null"))
    }

    /**
     * Null title, contents, hashtag ids and group label id are sent as empty strings, and footer
     * image URLs are passed as they are.
     */
    private fun buildShareBuilder(options: ShareOptions): TapTapShareBuilder = TapTapShareBuilder().addTitle(options.title.orEmpty())
        .addContents(options.contents.orEmpty())
        .addHashtagIds(options.hashtagIds.orEmpty())
        .addGroupLabelId(options.groupLabelId.orEmpty())
        .addFooterImageUrls(options.footerImageUrls)
        .apply {
            // A null or blank fail URL leaves the builder's default untouched.
            options.failUrl?.takeIf { it.isNotBlank() }?.let {
                addFailUrl(it)
            }
        }

    private fun buildFirstPartyLoginOptions(options: LoginOptions): TapFirstPartyLoginOptions = TapFirstPartyLoginOptions
        .Builder()
        .isPreApproved(options.isPreApproved)
        .apply {
            // The phone token is set only when non-blank and the preferred login type only when
            // non-null; otherwise the builder defaults apply.
            options.phoneVerifyToken?.takeIf { it.isNotBlank() }?.let {
                setPhoneVerifyToken(it)
            }
        }
        .apply {
            options.preferLoginType?.let {
                setPreferLoginType(it)
            }
        }
        .build()

    private fun buildJson(block: (JSONObject) -> Unit): JSONObject = JSONObject().also(block)

    /**
     * Bridges the SDK login result to the wrapper, where success carries a JSON object with kid,
     * macKey and scope.
     */
    private fun loginCallback(wrapper: LoginCallbackWrapper) = object : TapTapCallback<TapTapAccount> {
        override fun onSuccess(result: TapTapAccount) {
            wrapper.onLoginResult(
                LoginResult.Success(
                    JSONObject().apply {
                        put("kid", result.accessToken.kid)
                        put("macKey", result.accessToken.macKey)
                        put("scope", convert(result.accessToken))
                    }
                )
            )
        }

        override fun onFail(exception: TapTapException) {
            wrapper.onLoginResult(LoginResult.Error(exception))
        }

        override fun onCancel() {
            super.onCancel()
            wrapper.onLoginResult(LoginResult.Cancel)
        }
    }

    /**
     * Joins scopes with commas, for example ["public_profile", "user_friends"] becomes
     * "public_profile,user_friends"; a null token or null scopes gives "".
     */
    private fun convert(token: AccessToken?) = token?.scopes?.joinToString(",") ?: ""

    /**
     * The raw code is kept inside each case, for example 1050 becomes DurationLimit(1050) and 1234
     * becomes Unknown(1234).
     */
    private fun toAntiAddictionCode(i: Int): AntiAddictionCode = when (i) {
        1000 -> AntiAddictionCode.Exited(i)
        1001 -> AntiAddictionCode.SwitchAccount(i)
        1030 -> AntiAddictionCode.PeriodRestrict(i)
        1050 -> AntiAddictionCode.DurationLimit(i)
        1100 -> AntiAddictionCode.AgeLimit(i)
        1200 -> AntiAddictionCode.InvalidClientOrNetworkError(i)
        500 -> AntiAddictionCode.LoginSuccess(i)
        9002 -> AntiAddictionCode.RealNameStop(i)
        else -> AntiAddictionCode.Unknown(i)
    }

    /**
     * Skips the error once the subscriber has disposed, so late SDK callbacks do nothing.
     */
    private fun emitError(emitter: SingleEmitter<Boolean>, e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }

    private fun emitSuccess(emitter: SingleEmitter<Boolean>) {
        if (!emitter.isDisposed) {
            emitter.onSuccess(true)
        }
    }

    /**
     * Arguments are positional, so their order must match the SDK constructor.
     */
    private fun buildTapSdkOptions(config: Config): TapTapSdkOptions = TapTapSdkOptions(
        config.clientId,
        config.clientToken,
        // region: 0 for CN, 1 otherwise
        if (config.isCn) 0 else 1,
        config.dbGameVersion,
        config.enableLog,
        config.languageWrapper.parse()
    )

    /**
     * The result holds one or two entries: compliance options only when the config is CN with
     * anti-addiction enabled, then event options every time.
     */
    private fun buildInitOptions(config: Config): Array<TapTapSdkBaseOptions> {
        val baseOptions = mutableListOf<TapTapSdkBaseOptions>()

        if (config.isCn && config.antiEnable) {
            baseOptions.add(TapTapComplianceOptions(config.antiShowSwitchAccount, config.antiUseAgeRange))
        }

        // Automatic IAP events are off, built-in parameters are overridden, and reflection-based
        // OAID is disabled only when the key equals "device_id4".
        baseOptions.add(
            TapTapEventOptions.builder()
                .channel(config.dbGameChannel)
                .enableTapTapEvent(config.dbEnable)
                .overrideBuiltInParameters(true)
                .autoIAPEventEnabled(false)
                .setOaidCert(config.oaidCert)
                .disableReflectionOAID(config.themisOAIDKey == "device_id4")
                .apply {
                    // Device login properties are applied only when present; otherwise the builder
                    // keeps its defaults.
                    config.deviceLoginProperties?.let(::properties)
                }
                .build()
        )

        return baseOptions.toTypedArray()
    }

    /**
     * Exhaustive mapping, so adding a LanguageWrapper entry requires a branch here; note that JP
     * maps to JA, KR to KO, ZH_CN to ZH_HANS and ZH_TW to ZH_HANT.
     */
    private fun LanguageWrapper.parse(): TapTapLanguage = when (this) {
        LanguageWrapper.AUTO -> TapTapLanguage.AUTO
        LanguageWrapper.DE -> TapTapLanguage.DE
        LanguageWrapper.EN -> TapTapLanguage.EN
        LanguageWrapper.ES -> TapTapLanguage.ES
        LanguageWrapper.FR -> TapTapLanguage.FR
        LanguageWrapper.ID -> TapTapLanguage.ID
        LanguageWrapper.JP -> TapTapLanguage.JA
        LanguageWrapper.KR -> TapTapLanguage.KO
        LanguageWrapper.PT -> TapTapLanguage.PT
        LanguageWrapper.RU -> TapTapLanguage.RU
        LanguageWrapper.TH -> TapTapLanguage.TH
        LanguageWrapper.TR -> TapTapLanguage.TR
        LanguageWrapper.VI -> TapTapLanguage.VI
        LanguageWrapper.ZH_CN -> TapTapLanguage.ZH_HANS
        LanguageWrapper.ZH_TW -> TapTapLanguage.ZH_HANT
    }
}
