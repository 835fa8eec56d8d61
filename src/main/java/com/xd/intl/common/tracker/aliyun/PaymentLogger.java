/*
 * Records each stage of a purchase as a structured cloud log event through one shared instance.
 * paymentStart opens a run: it draws a fresh random event_session_id and stores the product along
 * with the platform, type and channel derived from the start type. Later event methods read that
 * shared state, and setters fill in trade numbers and the chosen channel as the flow goes on.
 * Every event method builds base properties in generateCloudLogProperties, adds its own keys, and
 * passes them to logEvent. logEvent stamps a log id and name, sends them through CloudLogHelper
 * and echoes a line to XDLogger.
 */
package com.xd.intl.common.tracker.aliyun;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaymentLogger {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread reading a
     * non-null INSTANCE also sees its constructed fields.
     */
    private volatile static PaymentLogger INSTANCE;

    /**
     * Sent as the tag of every event, and most event names start with it too.
     */
    private static final String log_tag = "sdkcharge";
    /**
     * Empty until the first paymentStart and replaced on each later one. Every event carries it,
     * and it also begins each logid, so events logged before any start have an empty session.
     */
    private String event_session_id = "";

    private final List<CloudLogProperties> propertiesList = new ArrayList<>();

    /**
     * Product and trade numbers for the current run. paymentStart and the public setters set them,
     * and resetProcessValue clears them after paymentFailed.
     */
    private String paymentProcessProductId = "";
    private String paymentProcessTradeNo = "";
    private String paymentProcessBankTradeNo = "";
    /**
     * Platform, channel and type are set by initPropertiesByPaymentStartType. Type and channel can
     * be overwritten by setPaymentProcessChooseChannel, and resetProcessValue does not touch any
     * of the three.
     */
    private String paymentProcessPlatform = "";
    private String paymentProcessChannel = "";
    private String paymentProcessType = "";

    private PaymentLogger() {
    }

    /**
     * Start type codes read by initPropertiesByPaymentStartType; any other int falls through to
     * empty platform, type and channel.
     */
    public static final int PAYMENT_TYPE_GOOGLE = 0;
    public static final int PAYMENT_TYPE_WEB = 1;
    public static final int PAYMENT_TYPE_NATIVE_PAY = 2;
    public static final int PAYMENT_TYPE_GOOGLE_RESTORE = 3;

    /**
     * Read on each use, so pick_country follows the current session region. With no region info it
     * is an empty string.
     */
    private static String currentSelectedRegion() {
        XDGRegionInfo regionInfo = CurrentSessionDataManager.getInstance().getCurSessionRegionInfo();
        return regionInfo != null ? regionInfo.countryCode : "";
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static PaymentLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (PaymentLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentLogger();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only product and trade numbers are cleared; the session id, platform, type and channel stay
     * until the next paymentStart.
     */
    private void resetProcessValue(){
        paymentProcessProductId = "";
        paymentProcessTradeNo = "";
        paymentProcessBankTradeNo = "";
    }

    /**
     * The setters store null as given, so these getters turn it into an empty string before it
     * goes into an event.
     */
    private String getPaymentProcessTradeNo() {
        return paymentProcessTradeNo == null ? "" : paymentProcessTradeNo;
    }

    private String getPaymentProcessBankTradeNo() {
        return paymentProcessBankTradeNo == null ? "" : paymentProcessBankTradeNo;
    }

    /**
     * Example: PAYMENT_TYPE_GOOGLE_RESTORE (3) yields type Google_restore with the same platform
     * and channel as PAYMENT_TYPE_GOOGLE. PAYMENT_TYPE_WEB leaves type and channel empty, so
     * generateCloudLogProperties leaves those keys out until a channel is chosen.
     */
    private void initPropertiesByPaymentStartType(int paymentStartType){
        if (paymentStartType == PAYMENT_TYPE_GOOGLE){
            paymentProcessPlatform = "Google";
            paymentProcessType = "Google";
            paymentProcessChannel = "Google";
        }else if (paymentStartType == PAYMENT_TYPE_WEB){
            paymentProcessPlatform = "Web";
            paymentProcessType = "";
            paymentProcessChannel = "";
        }else if (paymentStartType == PAYMENT_TYPE_NATIVE_PAY){
            paymentProcessPlatform = "NativePay";
            paymentProcessType = "";
            paymentProcessChannel = "";
        }else if (paymentStartType == PAYMENT_TYPE_GOOGLE_RESTORE){
            paymentProcessPlatform = "Google";
            paymentProcessType = "Google_restore";
            paymentProcessChannel = "Google";
        }else {
            paymentProcessPlatform = "";
            paymentProcessType = "";
            paymentProcessChannel = "";
        }
    }

    /**
     * Type and channel receive the same value. After a web or native start, choosing a channel
     * makes pay_type and pay_channel appear in every later event until the next paymentStart
     * resets them.
     */
    public void setPaymentProcessChooseChannel(String channel){
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("setPaymentProcessChooseChannel --> " + channel);
        }
        paymentProcessType = channel == null? "" : channel;
        paymentProcessChannel = channel == null? "" : channel;
    }

    /**
     * A new object per event keeps keys added by one event from showing up in the next; empty
     * platform, type or channel are left out rather than sent as empty strings.
     */
    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", log_tag);
        properties.set("event_session_id", event_session_id);
        if (!TextUtils.isEmpty(paymentProcessPlatform)) {
            properties.set("pay_platform", paymentProcessPlatform);
        }
        if (!TextUtils.isEmpty(paymentProcessType)) {
            properties.set("pay_type", paymentProcessType);
        }
        // Gated on paymentProcessType, so pay_channel appears exactly when pay_type does.
        if (!TextUtils.isEmpty(paymentProcessType)) {
            properties.set("pay_channel", paymentProcessChannel);
        }
        return properties;
    }

    /**
     * Stored as given, null included; reads go through getPaymentProcessTradeNo, which maps null
     * to an empty string.
     */
    public void setPaymentProcessTradeNo(String tradeNo){this.paymentProcessTradeNo = tradeNo;}

    public void setPaymentProcessBankTradeNo(String tradeNo){this.paymentProcessBankTradeNo = tradeNo;}

    /**
     * The logid joins session id, event name and current milliseconds; for example, session "abc",
     * event "sdkcharge_done" and time 1000 give "abcsdkcharge_done1000".
     */
    private void logEvent(String eventName, CloudLogProperties params) {
        params.set("logid", event_session_id + eventName + System.currentTimeMillis());
        params.set("name", eventName);
        CloudLogHelper.logEvent(params);
        StringBuilder content = new StringBuilder("send log event : " + eventName);
        // getString may throw when the key is missing or not a string; any exception is swallowed,
        // so the console line is still written, only without the reason.
        try {
            String reason = params.getString("reason");
            if (!TextUtils.isEmpty(reason)) {
                content.append(", reason: ").append(reason);
            }
        } catch (Exception e) {
            // ignore
        }
        XDLogger.i(content.toString());
    }

    /**
     * start a new payment session and log sdkcharge_request
     */
    public void paymentStart(String productId, int paymentStartType) {
        // A new random id per start groups all later events of this run until the next
        // paymentStart.
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginStart call: " + event_session_id);
        }
        // Stored without null mapping, unlike most explicit arguments elsewhere.
        paymentProcessProductId = productId;
        initPropertiesByPaymentStartType(paymentStartType);
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_request", properties);
    }

    /**
     * receive purchase token
     */
    public void receivePurchaseToken() {
        // Uses the trade numbers set earlier through the setters; if none were set, both go out as
        // empty strings.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        properties.set("order_id", getPaymentProcessTradeNo());
        properties.set("payment_order_id", getPaymentProcessBankTradeNo());
        logEvent("sdkcharge_payment_issue", properties);
    }

    /**
     * upload purchase token
     */
    public void uploadPurchaseToken(String productId, String tradeNo, String bankTradeNo) {
        // Takes the ids as arguments instead of the stored state, so it can describe a purchase
        // other than the one started in this session.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("order_id", tradeNo == null ? "" : tradeNo);
        properties.set("payment_order_id", bankTradeNo == null ? "" : bankTradeNo);
        logEvent("sdkcharge_receipt_report", properties);
    }

    /**
     * upload purchase token success
     */
    public void uploadPurchaseTokenSuccess(String productId, String tradeNo, String bankTradeNo) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("order_id", tradeNo == null ? "" : tradeNo);
        properties.set("payment_order_id", bankTradeNo == null ? "" : bankTradeNo);
        logEvent("sdkcharge_payment_upload_success", properties);
    }

    /**
     * upload purchase token failed
     */
    public void uploadPurchaseTokenFailed(String productId, String tradeNo, String bankTradeNo, String code, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("order_id", tradeNo == null ? "" : tradeNo);
        properties.set("payment_order_id", bankTradeNo == null ? "" : bankTradeNo);
        // Code and reason are passed through as given, while the three ids above have null mapped
        // to empty.
        properties.set("status", code);
        properties.set("reason", reason);
        logEvent("sdkcharge_payment_upload_fail", properties);
    }

    /**
     * start consuming purchase
     */
    public void startConsumePurchase(String productId, String tradeNo, String bankTradeNo) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("order_id", tradeNo == null ? "" : tradeNo);
        properties.set("payment_order_id", bankTradeNo == null ? "" : bankTradeNo);
        logEvent("sdkcharge_payment_consume_start", properties);
    }

    /**
     * consume purchase success
     */
    public void consumePurchaseSuccess(String productId, String tradeNo, String bankTradeNo) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("order_id", tradeNo == null ? "" : tradeNo);
        properties.set("payment_order_id", bankTradeNo == null ? "" : bankTradeNo);
        logEvent("sdkcharge_payment_consume_success", properties);
    }

    /**
     * consume purchase fail
     */
    public void consumePurchaseFailed(String productId, String tradeNo, String bankTradeNo, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", productId == null ? "" : productId);
        properties.set("order_id", tradeNo == null ? "" : tradeNo);
        properties.set("payment_order_id", bankTradeNo == null ? "" : bankTradeNo);
        // Unlike the upload failure event, the reason here has null mapped to an empty string.
        properties.set("reason", reason == null ? "" : reason);
        logEvent("sdkcharge_payment_consume_fail", properties);
    }

    /**
     * create order
     */
    public void createOrder() {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        // pick_country here is the current session region, not a country chosen during the
        // payment.
        properties.set("pick_country", currentSelectedRegion());
        logEvent("sdkcharge_order_request", properties);
    }

    /**
     * order created success
     */
    public void orderCreateSuccess() {
        // Shares its event name with logWebOrderCreateSuccess, but takes the country from the
        // session region instead of a caller argument.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        properties.set("pick_country", currentSelectedRegion());
        logEvent("sdkcharge_order_create_success", properties);
    }

    /**
     * order created failed
     * @param code errorcode
     */
    public void orderCreateFailed(String code, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        // Code and reason go in unchanged, null included.
        properties.set("status", code);
        properties.set("reason", reason);
        properties.set("pick_country", currentSelectedRegion());
        logEvent("sdkcharge_order_create_fail", properties);
    }

    /**
     * log web pay back
     */
    public void clickWebPayBack() {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_click_back", properties);
    }

    public void refreshByReceivedBroadcast(String extra_url){
        CloudLogProperties properties = generateCloudLogProperties();
        // A null extra_url becomes an empty string; the receivedWebSchemeData event below does the
        // same under a different event name.
        properties.set("extra_url", extra_url == null? "" : extra_url);
        logEvent("sdkcharge_refresh_by_received_broadcast", properties);
    }

    public void receivedWebSchemeData(String extra_url){
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("extra_url", extra_url == null? "" : extra_url);
        logEvent("sdkcharge_cct_received_scheme_data", properties);
    }

    public void callPaymentPage(){
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_ask_pay_period", properties);
    }

    /**
     * Each nested level is checked for null and a missing level just leaves its keys out, so the
     * event is still logged even when resolveInfo is null.
     */
    public void callCCTPageInfo(ResolveInfo resolveInfo){
        CloudLogProperties properties = generateCloudLogProperties();
        if (resolveInfo != null) {
            properties.set("resolve_info", resolveInfo.toString());

            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                properties.set("activity_info", activityInfo.toString());
                properties.set("activity_name", activityInfo.name == null? "" : activityInfo.name);
                properties.set("activity_package_name", activityInfo.packageName == null? "" : activityInfo.packageName);

                ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                if (applicationInfo != null) {
                    properties.set("app_info",applicationInfo.toString());
                    properties.set("app_name", applicationInfo.name == null? "" : applicationInfo.name);
                    properties.set("app_package_name", applicationInfo.packageName == null? "" : applicationInfo.packageName);
                }

                // Loading the label goes through the application's package manager; any exception
                // is dropped, so the event is still sent without app_label_name.
                try{
                    CharSequence appName = resolveInfo.loadLabel(LifeUtil.getApp().getPackageManager());
                    properties.set("app_label_name", appName != null? appName.toString() : "");
                }catch (Exception ignore){ }
            }
        }
        logEvent("sdkcharge_ask_cct_page_info", properties);
    }

    public void cancelByNoActivityException(String exception) {
        CloudLogProperties properties = generateCloudLogProperties();
        // The exception text is stored under the key url.
        properties.set("url", exception == null? "" : exception);
        logEvent("sdkcharge_cancel_by_no_cct_support_exception", properties);
    }

    public void cancelByCreateDirectly(){
        CloudLogProperties properties = generateCloudLogProperties();
        logEvent("sdkcharge_cancel_by_create_direct_from_scheme_page", properties);
    }

    public void webPaymentCancelByResume(){
        CloudLogProperties properties = generateCloudLogProperties();
        logEvent("sdkcharge_cct_pay_cancel_on_resume", properties);
    }

    /**
     * Unlike paymentFailed, this leaves product and trade numbers in place after logging.
     */
    public void paymentComplete() {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_done", properties);
    }

    public void paymentFailed(String code, String reason){
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        properties.set("order_id", getPaymentProcessTradeNo());
        properties.set("payment_order_id", getPaymentProcessBankTradeNo());
        properties.set("status", code);
        properties.set("reason", reason);
        logEvent("sdkcharge_fail", properties);
        // Reset happens after logEvent, so this failure event still carries the ids, while later
        // events see empty values until they are set again.
        resetProcessValue();
    }

    public void trackMismatchTransaction(String path){
        CloudLogProperties properties = generateCloudLogProperties();
        // The path is stored under the key beanList, and the event name lacks the sdkcharge
        // prefix.
        properties.set("beanList", path);
        logEvent("mismatch_transaction", properties);
    }

    public void logWebOrderCreateSuccess(String payType, String payChannel, String country) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        // Here the caller supplies the country, so it can differ from the current session region.
        properties.set("pick_country", country == null ? "" : country);
        // These explicit values overwrite any pay_type and pay_channel already added by
        // generateCloudLogProperties, and null becomes an empty string.
        properties.set("pay_type", payType == null ? "" : payType);
        properties.set("pay_channel", payChannel == null ? "" : payChannel);
        logEvent("sdkcharge_order_create_success", properties);
    }

    public void logWebOrderCreateFailed(String payType, String payChannel, String country, String reason) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        // Status is always empty here because no code is taken as an argument.
        properties.set("status", "");
        properties.set("pick_country", country == null ? "" : country);
        properties.set("pay_type", payType == null ? "" : payType);
        properties.set("pay_channel", payChannel == null ? "" : payChannel);
        properties.set("reason", reason == null ? "" : reason);
        logEvent("sdkcharge_order_create_fail", properties);
    }

    /**
     * Returns an empty string before the first paymentStart.
     */
    public String getEvent_session_id() {
        return event_session_id;
    }

    public void restoreStart() {
        CloudLogProperties properties = generateCloudLogProperties();
        // The product id comes from the last paymentStart or resetProcessValue; it is empty if
        // neither has set it.
        properties.set("product_id", paymentProcessProductId);
        properties.set("pick_country", currentSelectedRegion());
        logEvent("sdkcharge_restore_start",properties);
    }

    public void restoreTip() {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        properties.set("pick_country", currentSelectedRegion());
        logEvent("sdkcharge_restore_tip",properties);
    }

    /**
     * pick_channel only records the given id in this event; the stored channel changes only
     * through setPaymentProcessChooseChannel.
     */
    public void changePayChannel(String payChannelID) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        properties.set("pick_country", currentSelectedRegion());
        properties.set("pick_channel", payChannelID == null ? "" : payChannelID);
        logEvent("sdkcharge_change_pay_channel",properties);
    }

    /**
     * Same event name as createOrder, but here the caller supplies country, type and channel, and
     * the explicit type and channel overwrite the stored ones in this event.
     */
    public void logWebCreateOrder(String payType, String payChannel, String country) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("product_id", paymentProcessProductId);
        properties.set("pick_country", country == null ? "" : country);
        properties.set("pay_type", payType == null ? "" : payType);
        properties.set("pay_channel", payChannel == null ? "" : payChannel);
        logEvent("sdkcharge_order_request", properties);
    }
}
