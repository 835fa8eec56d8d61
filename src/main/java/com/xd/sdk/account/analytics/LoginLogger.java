/*
 * A process-wide singleton that turns login milestones into analytics events, sending each one at
 * once through CloudLogHelper and also writing a local info line. loginStart creates a random
 * session id that every later event carries until the next loginStart, so events sent before any
 * loginStart carry an empty one. Each public method builds a new property set with
 * generateCloudLogProperties, adds its own fields and hands it to logEvent, which stamps the name
 * and log id before sending. Three attempt counters are shared state: codeInputPage and the two
 * increase methods raise them, while loginSuccess and loginFailed reset all three to zero. Only
 * instance creation is synchronized; the fields are not.
 */
package com.xd.sdk.account.analytics;

import android.text.TextUtils;

import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties;
import com.xd.sdk.core.isc.IscException;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.isc.Service;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginLogger {

    /**
     * volatile is needed by the double-checked locking in getInstance, so a thread that reads a
     * non-null reference also sees a fully built object.
     */
    private static volatile LoginLogger INSTANCE;

    /**
     * Written under the tag key of every event by generateCloudLogProperties.
     */
    private static final String log_tag = "sdklogin";

    /**
     * Empty until the first loginStart, then a fresh UUID on each loginStart. It is not cleared
     * when login succeeds or fails, so logout and later events still carry the last session id.
     */
    private String event_session_id = "";

    private final List<CloudLogProperties> propertiesList = new ArrayList<>();

    /**
     * codeVerifyPageTimes is pre-incremented in codeInputPage, so the first visit reports 1. The
     * other two counters change only through the increase methods and are reported as they are.
     * For example, increaseCodeSendCount followed by codeSendSuccess reports event_times 1, but
     * codeSendSuccess alone reports 0. loginStart does not reset them.
     */
    private int codeVerifyPageTimes = 0;
    private int codeSendTimes = 0;
    private int codeVerifyTimes = 0;

    private LoginLogger() {
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads from both creating one.
     */
    public static LoginLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginLogger();
                }
            }
        }
        return INSTANCE;
    }

    public void loginStart() {
        // The new session id is set before the properties are built, so LOGIN_START already
        // carries it.
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginStart call: " + event_session_id);
        }
        CloudLogProperties properties = generateCloudLogProperties();
        // Adds phone-auth flags only to the start event; if the service lookup fails, the start
        // event is still sent without them.
        addAliPhoneAuthProperties(properties);
        logEvent(Events.LOGIN_START, properties);
    }

    public void loginSuccess() {
        // The counters are reset after the event is sent. The session id is kept.
        logEvent(Events.LOGIN_SUCCESS, generateCloudLogProperties());
        resetOnLoginProcessFinished();
    }

    public void loginFailed(String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        // A null reason becomes an empty string, so event_reason is always set to a string; every
        // other nullable argument in this class is treated the same way.
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.LOGIN_FAIL, properties);
        resetOnLoginProcessFinished();
    }

    public void loginPreLoginSuccess() {
        logEvent(Events.LOGIN_PRE_LOGIN_SUCCESS, generateCloudLogProperties());
    }

    public void loginPreLoginFailed(String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.LOGIN_PRE_LOGIN_FAILED, properties);
    }

    public void loginRiskSuccess(String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.LOGIN_RISK_SUCCESS, properties);
    }

    public void loginAntiAddictionStartup() {
        logEvent(Events.LOGIN_ANTI_ADDICTION_STARTUP, generateCloudLogProperties());
    }

    public void loginAntiAddictionResult(int result, String reason, String extra) {
        CloudLogProperties properties = generateCloudLogProperties();
        // ANTI_ADDICTION_RESULT and GET_RES both map to the key get_res. They are written on
        // different events, so neither overwrites the other inside one property set.
        properties.set(Properties.ANTI_ADDICTION_RESULT, result);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        properties.set(Properties.EXTRAS, extra == null ? "" : extra);
        logEvent(Events.LOGIN_ANTI_ADDICTION_RESULT, properties);
    }

    public void loginExitAntiAddictionPopup(int btnClick) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_BUTTON_CLICK, btnClick);
        logEvent(Events.LOGIN_ANTI_ADDICTION_POPUP, properties);
    }

    /*********************************** SMS ************************************************************/

    public void smsLoginPage(String source, String extra) {
        // The source goes under enter_from, while captchaPage puts its source under event_reason.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_ENTER_FROM, source == null ? "" : source);
        properties.set(Properties.EXTRAS, extra == null ? "" : extra);
        logEvent(Events.SMS_VERIFY_LOGIN_PAGE, properties);
    }

    public void emailLoginPage() {
        logEvent(Events.SMS_EMAIL_LOGIN_PAGE, generateCloudLogProperties());
    }

    public void phoneBtnClick(int btnClick) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_BUTTON_CLICK, btnClick);
        logEvent(Events.SMS_VERIFY_BUTTON_CLICK, properties);
    }

    public void emailBtnClick(int btnClick) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_BUTTON_CLICK, btnClick);
        logEvent(Events.SMS_EMAIL_BUTTON_CLICK, properties);
    }

    public void captchaPage(String source, int times) {
        CloudLogProperties properties = generateCloudLogProperties();
        // The source is stored as the event reason, not under enter_from.
        properties.set(Properties.EVENT_REASON, source == null ? "" : source);
        properties.set(Properties.EVENT_TIMES, times);
        logEvent(Events.SMS_VISIT_CAPTCHA_PAGE, properties);
    }

    public void captchaSuccess(String source, int times) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_REASON, source == null ? "" : source);
        properties.set(Properties.EVENT_TIMES, times);
        logEvent(Events.SMS_CAPTCHA_SUCCESS, properties);
    }

    public void mobileOtpVerifyFailed(int times, String reason) {
        // Here the attempt count comes from the caller; the code* methods below send the internal
        // counters instead.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.SMS_MOBILE_OTP_VERIFY_FAILED, properties);
    }

    public void mobileOtpVerifySuccess(int times) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        logEvent(Events.SMS_MOBILE_OTP_VERIFY_SUCCESS, properties);
    }

    public void emailOtpVerifyFailed(int times, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.SMS_EMAIL_OTP_VERIFY_FAILED, properties);
    }

    public void emailOtpVerifySuccess(int times) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        logEvent(Events.SMS_EMAIL_OTP_VERIFY_SUCCESS, properties);
    }

    public void mobileOtpSendFailed(int times, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.SMS_MOBILE_OTP_SEND_FAILED, properties);
    }

    public void mobileOtpSendSuccess(int times) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        logEvent(Events.SMS_MOBILE_OTP_SEND_SUCCESS, properties);
    }

    public void emailOtpSendFailed(int times, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.SMS_EMAIL_OTP_SEND_FAILED, properties);
    }

    public void emailOtpSendSuccess(int times) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, times);
        logEvent(Events.SMS_EMAIL_OTP_SEND_SUCCESS, properties);
    }


    /******************************* OneKeyLogin *********************************************************/
    public void oneKeyLoginPage(String source) {
        // Records only where the one-key page was entered from, plus the common session fields.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_ENTER_FROM, source == null ? "" : source);
        logEvent(Events.ONEKEY_LOGIN_PAGE, properties);
    }

    public void continueTapTapWebLoginPage(String source, String extra) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_ENTER_FROM, source == null ? "" : source);
        properties.set(Properties.EXTRAS, extra == null ? "" : extra);
        logEvent(Events.ONEKEY_TAPTAP_LOGIN_PAGE, properties);
    }

    public void taptapAuthorizeConfirmPage() {
        logEvent(Events.ONEKEY_TAPTAP_AUTHORIZE_LOGIN_PAGE, generateCloudLogProperties());
    }

    public void login2Authorize() {
        logEvent(Events.LOGIN2_AUTHORIZE, generateCloudLogProperties());
    }

    public void login2AuthorizeSuccess() {
        logEvent(Events.LOGIN2_AUTHORIZE_SUCCESS, generateCloudLogProperties());

    }

    public void login2AuthorizeFailed(String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.LOGIN2_AUTHORIZE_FAILED, properties);
    }

    /*************************** code **********************/

    public void codeSendFailed(String reason) {
        // Sends the same event name as mobileOtpSendFailed, with the count taken from
        // codeSendTimes. Call increaseCodeSendCount first if this attempt should be counted.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, codeSendTimes);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.SMS_MOBILE_OTP_SEND_FAILED, properties);
    }

    public void codeSendSuccess() {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, codeSendTimes);
        logEvent(Events.SMS_MOBILE_OTP_SEND_SUCCESS, properties);
    }

    public void codeInputPage() {
        CloudLogProperties properties = generateCloudLogProperties();
        // Pre-increment: the page count rises on every call, and the value after the rise is sent.
        properties.set(Properties.EVENT_TIMES, ++codeVerifyPageTimes);
        logEvent(Events.SMS_CODE_INPUT_PAGE, properties);
    }


    /**
     * Shares its event name with mobileOtpVerifyFailed, and the count comes from codeVerifyTimes.
     */
    public void codeVerifyFailed(String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, codeVerifyTimes);
        properties.set(Properties.EVENT_REASON, reason == null ? "" : reason);
        logEvent(Events.SMS_MOBILE_OTP_VERIFY_FAILED, properties);
    }

    public void codeVerifySuccess() {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_TIMES, codeVerifyTimes);
        logEvent(Events.SMS_MOBILE_OTP_VERIFY_SUCCESS, properties);
    }

    public void increaseCodeVerifyCount() {
        // Only raises the counter and sends nothing; the next codeVerify* call reports the new
        // value.
        codeVerifyTimes++;
    }

    public void increaseCodeSendCount() {
        codeSendTimes++;
    }

    /***************************** login out ********************************/

    public void logout(String logoutReason) {
        // Sends an event only; neither the session id nor the counters change.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set(Properties.EVENT_REASON, logoutReason == null ? "" : logoutReason);
        logEvent(Events.LOGOUT, properties);
    }

    private void addEvent(String eventName, CloudLogProperties properties) {
        properties.set(Properties.EVENT_HEAD_KEY_LOGID, event_session_id + eventName + System.currentTimeMillis());
        properties.set(Properties.EVENT_HEAD_KEY_NAME, eventName);
        propertiesList.add(properties);
    }

    private void logEvent(String eventName, CloudLogProperties properties) {
        // The log id joins the session id, the event name and the current time in milliseconds.
        // For example, session "s1", event sdklogin_success and time 1700 give
        // "s1sdklogin_success1700". These header fields are set last, so they overwrite any value
        // a caller put under the same keys.
        properties.set(Properties.EVENT_HEAD_KEY_LOGID, event_session_id + eventName + System.currentTimeMillis());
        properties.set(Properties.EVENT_HEAD_KEY_NAME, eventName);
        CloudLogHelper.logEvent(properties);
        StringBuilder sb = new StringBuilder("send log event : " + eventName);
        // Reading the reason is inside a try, so a failed read only drops the reason from the
        // local line and the event has already been sent.
        try {
            String reason = properties.getString(Properties.EVENT_REASON);
            if (!TextUtils.isEmpty(reason)) {
                sb.append(", reason: ").append(reason);
            }
        } catch (Exception ignore) {
        }
        XDLogger.i(sb.toString());
    }

    private CloudLogProperties generateCloudLogProperties() {
        // Each call returns a new object, so fields set for one event never leak into another.
        CloudLogProperties properties = new CloudLogProperties();
        properties.set(Properties.EVENT_HEAD_KEY_TAG, log_tag);
        properties.set(Properties.EVENT_SESSION_ID, event_session_id);
        return properties;
    }

    private void resetOnLoginProcessFinished() {
        // Runs only from loginSuccess and loginFailed.
        codeVerifyPageTimes = 0;
        codeSendTimes = 0;
        codeVerifyTimes = 0;
    }

    public String getEventSessionId() {
        return event_session_id;
    }

    private void addAliPhoneAuthProperties(CloudLogProperties properties) {
        try {
            // The service is looked up by name through IscServiceManager, and both calls return
            // values that are cast to boolean and stored as "1" or "0".
            Service service = IscServiceManager.getService("XDThirdLoginCN");
            boolean isEnvAvailable = (boolean) service.getMethod("isEnvAvailable").call();
            properties.set(Properties.GET_RES, isEnvAvailable ? "1" : "0");
            boolean isHasPreNum = (boolean) service.getMethod("isHasPrefetchNumber").call();
            properties.set(Properties.IS_PRE_NUM, isHasPreNum ? "1" : "0");

        } catch (IscException e) {
            // An IscException is caught so loginStart still sends its event. The warning is
            // written only when the region is CN, and the properties keep whichever flags were set
            // before the failure.
            if(XDConfigManager.getInstance().isRegionTypeCN()){
                XDLogger.w("addAliPhoneAuthProperties error: " + e.getMessage());
            }
        }
    }

    /**
     * These values are sent as the name field and also become part of each log id. The SMS_ prefix
     * covers mail events as well.
     */
    public static class Events {

        public static final String SMS_MOBILE_OTP_SEND_SUCCESS = "sdklogin_mobile_code_send_success";
        public static final String SMS_MOBILE_OTP_SEND_FAILED = "sdklogin_mobile_code_send_fail";

        public static final String SMS_VERIFY_LOGIN_PAGE = "sdklogin_to_mobile_define";
        public static final String SMS_EMAIL_LOGIN_PAGE = "sdklogin_to_mail_define";

        public static final String SMS_CODE_INPUT_PAGE = "sdklogin_mobile_code_input";

        public static final String SMS_EMAIL_OTP_SEND_SUCCESS = "sdklogin_mail_code_send_success";
        public static final String SMS_EMAIL_OTP_SEND_FAILED = "sdklogin_mail_code_send_fail";

        public static final String SMS_VERIFY_BUTTON_CLICK = "sdklogin_mobile_button_click";
        public static final String SMS_EMAIL_BUTTON_CLICK = "sdklogin_mail_button_click";

        public static final String SMS_MOBILE_OTP_VERIFY_SUCCESS = "sdklogin_mobile_code_success";
        public static final String SMS_MOBILE_OTP_VERIFY_FAILED = "sdklogin_mobile_code_fail";

        public static final String SMS_EMAIL_OTP_VERIFY_SUCCESS = "sdklogin_mail_code_success";
        public static final String SMS_EMAIL_OTP_VERIFY_FAILED = "sdklogin_mail_code_fail";

        public static final String SMS_VISIT_CAPTCHA_PAGE = "sdklogin_machine_verify_begin";
        public static final String SMS_CAPTCHA_SUCCESS = "sdklogin_machine_verify_success";

        public static final String LOGOUT = "sdklogin_logout";


        public static final String ONEKEY_LOGIN_PAGE = "sdklogin_to_mobile_default";

        public static final String ONEKEY_TAPTAP_LOGIN_PAGE = "sdklogin_to_taptap_web";
        public static final String ONEKEY_TAPTAP_AUTHORIZE_LOGIN_PAGE = "sdklogin_to_taptap_merge_page";

        public static final String LOGIN_SUCCESS = "sdklogin_success";
        public static final String LOGIN_FAIL = "sdklogin_fail";
        public static final String LOGIN_START = "sdklogin_start";

        public static final String LOGIN_PRE_LOGIN_SUCCESS = "sdklogin_pre_login_success";
        public static final String LOGIN_PRE_LOGIN_FAILED = "sdklogin_pre_login_fail";

        public static final String LOGIN_RISK_SUCCESS = "sdklogin_risk_success";

        public static final String LOGIN2_AUTHORIZE = "sdklogin_to_authorize";
        public static final String LOGIN2_AUTHORIZE_SUCCESS = "sdklogin_authorize_success";
        public static final String LOGIN2_AUTHORIZE_FAILED = "sdklogin_authorize_fail";

        public static final String LOGIN_ANTI_ADDICTION_STARTUP = "sdklogin_personal_start";
        public static final String LOGIN_ANTI_ADDICTION_RESULT = "sdklogin_personal_res";
        public static final String LOGIN_ANTI_ADDICTION_POPUP = "sdklogin_personal_popup_click";
    }


    /**
     * Property keys used in the sent events. ANTI_ADDICTION_RESULT and GET_RES hold the same key
     * string.
     */
    public static class Properties {

        public static final String EVENT_HEAD_KEY_LOGID = "logid";
        public static final String EVENT_HEAD_KEY_NAME = "name";
        public static final String EVENT_HEAD_KEY_TAG = "tag";
        public static final String EVENT_SESSION_ID = "event_session_id";

        public static final String EVENT_TIMES = "event_times";
        public static final String EVENT_REASON = "event_reason";
        public static final String EVENT_ENTER_FROM = "enter_from";
        public static final String EXTRAS = "extras";
        public static final String EVENT_BUTTON_CLICK = "button_click";
        public static final String ANTI_ADDICTION_RESULT = "get_res";
        public static final String IS_PRE_NUM = "is_pre_num";
        public static final String GET_RES = "get_res";
    }
}
