/*
 * Wraps the TapTap SDK family behind the ITapSdkFeature interface: initialization, login, token
 * checks, web cookie clearing, sharing, language selection and TapDB analytics. init must run
 * first, because it sets up the bootstrap SDK and decides how the device tdid is obtained. That
 * tdid reaches callers through the shared _tdidSubject and also feeds the TapDB properties. Login
 * registers one-shot callbacks, and releaseLogin tears them down on every outcome. Anti-addiction
 * and payment-limit calls answer immediately with fixed values.
 */
package com.xd.sdk.taptap.wrapper.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.tapsdk.bootstrap.TapBootstrap
import com.tapsdk.bootstrap.account.TDSUser
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.RegionType
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.taptap.sdk.themis.lite.ThemisLite
import com.taptap.sdk.themis.lite.ThemisLiteCallback
import com.taptapshare.TapTapShareBuilder
import com.taptapshare.TapTapShareUtil
import com.tds.common.entities.TapConfig
import com.tds.common.localize.LocalizeManager
import com.tds.common.localize.TapLanguage
import com.tds.common.utils.TapGameUtil
import com.tds.tapdb.sdk.TapDB
import com.xd.sdk.taptap.wrapper.AntiAddictionCallback
import com.xd.sdk.taptap.wrapper.ITapSdkFeature
import com.xd.sdk.taptap.wrapper.LoginCallbackWrapper
import com.xd.sdk.taptap.wrapper.LoginResult
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import com.xd.sdk.taptap.wrapper.model.ShareOptions
import com.xd.sdk.taptap.wrapper.model.ShareResultCode
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import java.util.concurrent.TimeUnit

// === Tap SDK Implementation =================================================

@Suppress("CheckResult")
class TapSdk3Impl : ITapSdkFeature {

    /**
     * Holds the latest tdid, or a terminal error when tdid is disabled. As a BehaviorSubject it
     * replays the last value to late subscribers, so fetchTdid still succeeds after Themis has
     * already reported.
     */
    private val _tdidSubject = BehaviorSubject.create<String>()

    // ─── Init ───────────────────────────────────────────────────────────────

    override fun init(activity: Activity, config: Config) {
        // Order matters: the bootstrap SDK is initialized before Themis, and Themis may in turn
        // initialize TapDB from its callback.
        val tapConfig = buildTapConfig(activity, config)
        initTapBootstrap(activity, tapConfig)
        initThemis(activity, config)
    }

    override fun setupLanguage(language: LanguageWrapper) {
        // Maps the wrapper enum onto the SDK's language through parse below.
        LocalizeManager.changeGameSelectedLanguage(language.parse())
    }

    // ─── Login ──────────────────────────────────────────────────────────────

    override fun login(
        activity: Activity,
        permissions: Array<String>,
        options: LoginOptions,
        callbackWrapper: LoginCallbackWrapper
    ) {
        // Pre-approval is set before the login starts and reset to false by releaseLogin, so it
        // applies to this attempt only.
        LoginManager.getInstance().setPreApproved(options.isPreApproved)
        // The callback object wraps callbackWrapper; each of its three outcomes unregisters itself
        // before reporting.
        TapLoginHelper.registerLoginCallback(loginCallback(callbackWrapper))
        registerPhoneLoginIfNeeded(options)
        TapLoginHelper.startTapLogin(activity, *permissions)
    }

    override fun logout() {
        // NoClassDefFoundError is ignored without logging; any other failure is logged, and none
        // is rethrown.
        runCatching { TDSUser.logOut() }
            .onFailure { error ->
                if (error is NoClassDefFoundError) return
                Log.e("XDLogger", "TapSdkImpl logout failed", error)
            }
    }

    override fun isTokenActive(): Boolean {
        // True only when a current token exists and its access_token is non-null and non-empty.
        return !AccessToken.getCurrentAccessToken()?.access_token.isNullOrEmpty()
    }

    // ─── Web Cookie ─────────────────────────────────────────────────────────

    override fun clearWebAuthCookie(context: Context) {
        // Any exception from cookie clearing is dropped without logging.
        runCatching { clearTapWebCookies(context) }
    }

    // ─── Config / Capability ────────────────────────────────────────────────

    override fun checkPaymentLimit(activity: Activity, min: Int): Single<Boolean> {
        // Always emits true, whatever the value of min.
        return Single.just(true)
    }

    override fun fetchTdid(timeoutMilli: Long): Single<String> {
        // Emits the first tdid, or fails at once if the subject already errored (non-CN or
        // "be_ignore"). If no tdid arrives within timeoutMilli, it fails with a TimeoutException.
        return _tdidSubject.firstOrError().timeout(timeoutMilli, TimeUnit.MILLISECONDS)
    }

    /**
     * Null until a tdid is emitted, and also null after the subject has errored.
     */
    override fun getCurrentTdid(): String? = _tdidSubject.getValue()

    override fun isTapTapInstalled(activity: Activity): Boolean {
        return TapTapShareUtil.checkTapTapInstall(activity)
    }

    override fun isWebLogin(activity: Activity): Boolean {
        return !TapGameUtil.isTapTapInstalled(activity)
    }

    // ─── Share ──────────────────────────────────────────────────────────────

    override fun share(activity: Activity, options: ShareOptions): ShareResultCode {
        val builder = buildShareBuilder(options)
        // Maps the raw share code: -1 becomes NotInstalled, 0 Success, -2 Unsupported, and any
        // other value Unknown.
        return when (builder.build().share(activity)) {
            -1 -> ShareResultCode.NotInstalled
            0 -> ShareResultCode.Success
            -2 -> ShareResultCode.Unsupported
            else -> ShareResultCode.Unknown
        }
    }

    // ─── Anti-addiction (N/A) ───────────────────────────────────────────────

    override fun startAntiAddiction(
        activity: Activity,
        userId: String,
        onResult: (Result<Boolean>) -> Unit
    ) { onResult(Result.success(true)) }

    override fun exitAntiAddiction() {
    }

    override fun registerAntiAddictionCallback(callback: AntiAddictionCallback) {
    }

    // ─── Analytics ──────────────────────────────────────────────────────────

    override fun getTapDBDeviceId(context: Context): String? = TapDB.getDeviceId(context)

    override fun trackEvent(eventName: String, properties: JSONObject?) {
        TapDB.trackEvent(eventName, properties)
    }

    override fun trackRole(roleId: String, roleName: String, level: Int, serverId: String) {
        TapDB.setServer(serverId)
        TapDB.setName(roleName)
        TapDB.setLevel(level)
    }

    override fun trackUserId(userId: String, deviceLoginProperties: JSONObject?) {
        TapDB.setUser(userId, deviceLoginProperties)
    }

    // ─── Private helpers ────────────────────────────────────────────────────

    private fun buildTapConfig(activity: Activity, config: Config): TapConfig {
        // Region type 0 is used for CN and 1 for every other region.
        return TapConfig.Builder()
            .withAppContext(activity)
            .withRegionType(if (!config.isCn) 1 else 0)
            .withClientId(config.clientId)
            .withClientToken(config.clientToken)
            .withServerUrl(config.serverUrl)
            .build()
    }

    private fun initTapBootstrap(activity: Activity, tapConfig: TapConfig) {
        runCatching { TapBootstrap.init(activity, tapConfig) }
            .onFailure { error ->
                if (error is NoClassDefFoundError) return
                Log.e("XDLogger", "TapSdkImpl init failed", error)
            }
    }

    private fun initThemis(activity: Activity, config: Config) {
        if (!config.isCn) {
            // Erroring the subject makes fetchTdid fail fast outside CN. TapDB then starts with
            // the caller's properties unchanged.
            _tdidSubject.onError(IllegalArgumentException("tdid is is disabled for non-CN regions"))
            handleNonCnInit(activity, config)
            return
        }
        // With "be_ignore" in CN, Themis never starts, so TapDB starts here without a tdid.
        if (config.themisOAIDKey == "be_ignore") {
            _tdidSubject.onError(IllegalArgumentException("tdid is disabled by ignore key"))
            if (config.dbEnable) initTapDb(activity, config, buildTapDbProperties(config, ""))
            return
        }
        // Themis reports asynchronously through tdidCallback, and that callback drives handleTdid.
        ThemisLite.InitThemis_v3(
            config.xdClientId,
            themisCallback(activity, config),
            "",
            config.tdidTimeout
        )
    }

    private fun themisCallback(activity: Activity, config: Config) = object : ThemisLiteCallback {

        override fun tdidCallback(tdid: String?) {
            // A null tdid becomes "", so buildTapDbProperties adds nothing for it.
            handleTdid(activity, config, tdid ?: "")
        }

        override fun gidDataCallback(gid: String?) {
            // no-op
        }
    }

    private fun handleTdid(activity: Activity, config: Config, tdid: String) {
        // Every callback emits a new value. When dbEnable is set, each one also calls TapDB.init
        // with fresh properties.
        _tdidSubject.onNext(tdid)
        if (config.dbEnable) {
            val props = buildTapDbProperties(config, tdid)
            initTapDb(activity, config, props)
        }
    }

    private fun handleNonCnInit(activity: Activity, config: Config) {
        if (config.dbEnable) {
            // Passes config.deviceLoginProperties itself, which may be null, rather than a copy.
            initTapDb(activity, config, config.deviceLoginProperties)
        }
    }

    private fun buildTapDbProperties(config: Config, tdid: String): JSONObject {
        // Build a new JSONObject from the original if provided, otherwise create empty.
        // This ensures we never mutate the caller's deviceLoginProperties instance.
        val source = config.deviceLoginProperties
        // The copy is made by serializing the source to a string and parsing it back.
        val props = if (source != null) JSONObject(source.toString()) else JSONObject()
        // With key "device_id4" the tdid goes to TapDB as a custom OAID and is not added to props.
        // Any other key stores it, so key "k" with tdid "abc" adds "k":"abc" to the copy. An empty
        // tdid leaves the copy as it is.
        if (tdid.isNotEmpty() && config.themisOAIDKey != "be_ignore") {
            if (config.themisOAIDKey == "device_id4") {
                TapDB.setCustomOAID(tdid)
            } else {
                props.put(config.themisOAIDKey, tdid)
            }
        }
        return props
    }

    private fun initTapDb(activity: Activity, config: Config, props: JSONObject?) {
        // Shares clientId with the bootstrap config and passes the same isCn flag as the region.
        TapDB.init(
            activity,
            config.clientId,
            config.dbGameChannel,
            config.dbGameVersion,
            config.isCn,
            props
        )
    }

    private fun loginCallback(wrapper: LoginCallbackWrapper) = object : TapLoginHelper.TapLoginResultCallback {

        override fun onLoginCancel() {
            // Each outcome releases first, so a new login started from wrapper's handler registers
            // on a clean state.
            releaseLogin()
            wrapper.onLoginResult(LoginResult.Cancel)
        }

        override fun onLoginError(error: AccountGlobalError?) {
            releaseLogin()
            wrapper.onLoginResult(
                LoginResult.Error(
                    error ?: IllegalStateException("Unknown error during Tap login")
                )
            )
        }

        override fun onLoginSuccess(token: AccessToken?) {
            releaseLogin()
            // Missing token fields become empty strings. Scopes "a" and "b" give scope "a,b".
            val result = buildJson {
                put("kid", token?.kid.orEmpty())
                put("macKey", token?.mac_key.orEmpty())
                put("scope", convert(token))
            }
            wrapper.onLoginResult(LoginResult.Success(result))
        }
    }

    private fun convert(token: AccessToken?) = token?.scopeSet?.joinToString(",").orEmpty()

    private inline fun buildJson(content: JSONObject.() -> Unit) = JSONObject().apply(content)

    private fun registerPhoneLoginIfNeeded(options: LoginOptions) {
        // Registers the phone hook only when at least one of phoneVerifyToken or preferLoginType
        // is non-empty.
        if (options.phoneVerifyToken.isNullOrEmpty().not() || options.preferLoginType.isNullOrEmpty().not()) {
            TapPhoneLoginManager.getInstance()
                .registerClientLoginCallback2 { params ->
                    // Hand the phone login parameters over to the web login flow
                    TapPhoneLoginManager.getInstance().phoneLoginCallback2
                        ?.continueWebLogin(options.phoneVerifyToken, options.preferLoginType, *params)
                }
        }
    }

    private fun releaseLogin() {
        // Removes the login callback, the phone login callback and pre-approval, undoing what
        // login set up.
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().setPreApproved(false)
    }

    private fun buildShareBuilder(options: ShareOptions): TapTapShareBuilder {
        // Null title, contents, hashtag ids and group label are passed as empty strings.
        val builder = TapTapShareBuilder()
            .addTitle(options.title.orEmpty())
            .addContents(options.contents.orEmpty())
            .addHashtagIds(options.hashtagIds.orEmpty())
            .addGroupLabelId(options.groupLabelId.orEmpty())
        // Footer images are added only when the list is non-null, and the fail URL only when it is
        // non-blank.
        options.footerImageUrls?.let { builder.addFooterImageUrls(it) }
        options.failUrl?.takeIf { it.isNullOrBlank().not()}?.let { builder.addFailUrl(it) }
        return builder
    }

    private fun LanguageWrapper.parse(): TapLanguage {
        // The when covers every enum entry, so adding an entry to LanguageWrapper will not compile
        // until it is mapped here.
        return when (this) {
            LanguageWrapper.EN -> TapLanguage.EN
            LanguageWrapper.ZH_CN -> TapLanguage.ZH_HANS
            LanguageWrapper.ZH_TW -> TapLanguage.ZH_HANT
            LanguageWrapper.JP -> TapLanguage.JA
            LanguageWrapper.KR -> TapLanguage.KO
            LanguageWrapper.DE -> TapLanguage.DE
            LanguageWrapper.FR -> TapLanguage.FR
            LanguageWrapper.ID -> TapLanguage.ID
            LanguageWrapper.TR -> TapLanguage.TR
            LanguageWrapper.PT -> TapLanguage.PT
            LanguageWrapper.RU -> TapLanguage.RU
            LanguageWrapper.VI -> TapLanguage.VI
            LanguageWrapper.ES -> TapLanguage.ES
            LanguageWrapper.TH -> TapLanguage.TH
            LanguageWrapper.AUTO -> TapLanguage.AUTO
        }
    }

    private fun clearTapWebCookies(context: Context) {
        // Only cookies for the CN authorize URL are read and overwritten.
        val cookieUrl = RegionType.CN.authorizeUrl()
        val cookieManager = CookieManager.getInstance()
        val syncManager = CookieSyncManager.createInstance(context.applicationContext)

        val existingCookies = buildList {
            val cookieValue = cookieManager.getCookie(cookieUrl).orEmpty()
            // Keeps the name before the first '='. For "a=1; b=2" the names are "a" and "b". With
            // no cookies the list is [""], so one "=" is written.
            cookieValue.split(";").mapTo(this) { it.trim().split("=", limit = 2).getOrNull(0) ?: "" }
        }
        // Each known cookie is first set to an empty value before everything is removed.
        existingCookies.forEach { cookieName ->
            cookieManager.setCookie(cookieUrl, "$cookieName=")
        }

        // Removal is asynchronous; its result is only logged.
        cookieManager.removeAllCookies { success ->
            Log.i("XDLogger", "TapOneKeySignInHelper clearTapWebAuthCookie: remove all cookies success: $success")
        }
        // Flushes the cookie store through the legacy sync manager created above.
        syncManager.sync()
    }
}
