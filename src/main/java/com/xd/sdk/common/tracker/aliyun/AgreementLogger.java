/*
 * Sends privacy-agreement popup events to the cloud log through CloudLogHelper and also writes a
 * local log line for each one. A lazily created singleton holds one session id, and only
 * loginAskPrivacy replaces it, with a fresh random UUID. loginAgreePrivacy reuses whatever id the
 * latest ask call stored, so an agree event links to its ask event only when ask ran first. Both
 * public methods build properties that carry the fixed tag and the session id, turn null arguments
 * into empty strings, and pass through logEvent, which stamps logid and name before sending.
 */
package com.xd.sdk.common.tracker.aliyun;

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;

import java.util.UUID;

public class AgreementLogger {
    private static volatile AgreementLogger INSTANCE;
    private static final String log_tag = "sdkprotocol";
    /**
     * Shared by every event sent through this instance; only loginAskPrivacy assigns it, so it
     * groups an ask event with the agree events that follow it.
     */
    private String event_session_id = "";

    private AgreementLogger() {

    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two racing threads from each
     * creating one.
     */
    public static AgreementLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (AgreementLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgreementLogger();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Every event starts from these two keys, so the tag and the current session id are always
     * present.
     */
    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set("tag", log_tag);
        properties.set("event_session_id", event_session_id);
        return properties;
    }

    private void logEvent(String eventName, CloudLogProperties properties) {
        // The logid joins the session id, the event name and the current milliseconds, so two
        // events with the same session and name differ only by their send time.
        properties.set("logid", event_session_id + eventName + System.currentTimeMillis());
        properties.set("name", eventName);

        CloudLogHelper.logEvent(properties);
        XDLogger.i("send log event : " + eventName);
    }

    /**
     * 协议弹窗
     *
     * @param popupType 弹窗类型
     * @param account   账号
     * @param aregion   地区
     * @param aversion  版本
     */
    public void loginAskPrivacy(int popupType, String account, String aregion, String aversion) {
        // 生成唯一id，标记当前session
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginAskPrivacy call: " + event_session_id);
        }
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("popup_type", popupType);

        properties.set("account", account == null ? "" : account);
        properties.set("a_region", aregion == null ? "" : aregion);
        properties.set("a_version", aversion == null ? "" : aversion);

        logEvent("sdkprotocol_privacy_ask", properties);
    }

    /**
     * 同意协议
     *
     * @param popupType 弹窗类型
     * @param account   账号
     * @param aregion   地区
     * @param aversion  版本
     */
    public void loginAgreePrivacy(int popupType, String account, String aregion, String aversion, String extras) {
        // Leaves event_session_id as it is, so this event carries the id of the most recent ask
        // popup.
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("popup_type", popupType);
        properties.set("account", account == null ? "" : account);
        properties.set("a_region", aregion == null ? "" : aregion);
        properties.set("a_version", aversion == null ? "" : aversion);
        properties.set("extras", extras == null ? "" : extras);
        logEvent("sdkprotocol_privacy_agree", properties);
    }

}
