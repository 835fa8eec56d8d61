/*
 * Holds the string keys for cloud log fields, plus one mutable key-to-value map for a log record's
 * properties. Callers fill the map through the set overloads or putAll, read entries back by key,
 * and call clear to reuse the instance. The nested ConstantsValue class holds the strings whose
 * names begin with ENTER_FROM. No method synchronizes on the map.
 */
package com.xd.sdk.core.analytics.aliyun;

import java.util.HashMap;
import java.util.Map;

public class CloudLogProperties {
	/**
	 * 设备唯一标识
	 */
	public static final String DEVICE_ID = "device_id";
	/**
	 * This key is distinct from DEVICE_ID, so both values can sit in the same map at once.
	 */
	public static final String DEVICE_ID_IN_DB = "device_id_in_db";
	/**
	 * 用户唯一标识 Account id
	 */
	public static final String ACCOUNT = "account";
	/**
	 * AppsFlyer 用户标识
	 */
	public static final String APPSFYLER_UID = "appsflyer_id";
	/**
	 * Firebase 应用实例标识
	 */
	public static final String FIREBASE_APP_INSTANCE_ID = "firebase_app_instance_id";
	public static final String GOOGLE_ID = "google_id";
	/**
	 * 事件索引，代表这个事件的是当前这台设备发生的第几个事件
	 */
	public static final String EVENT_INDEX = "event_index";
	/**
	 * 运行打印日志的时相，开发、测试环境、正式环境
	 */
	public static final String ENV = "env";
	/**
	 * 语言
	 */
	public static final String LANG = "lang";
	/**
	 * 用以标识渠道
	 */
	public static final String CHANNEL = "channel";
	/**
	 * 操作系统（安卓/ios）
	 */
	public static final String OS = "os";
	/**
	 * 操作系统版本，示例：AndroidOS 4.2
	 */
	public static final String OS_VERSION = "os_version";
	/**
	 * SDK 版本
	 */
	public static final String SDK_VERSION = "sdk_version";
	/**
	 * Android Device id
	 */
	public static final String ANDROID_ID = "android_id";
	public static final String IMEI = "imei";
	public static final String IMEI_1 = "imei1";
	public static final String IMEI_2 = "imei2";
	public static final String MODEL = "model";
	public static final String BRAND = "brand";
	/**
	 * 买量渠道
	 */
	public static final String AD_CHANNEL = "ad_channel";
	public static final String CAID = "caid";

	public static final String OAID = "oaid";

	public static final String TAG = "tag";

	/**
	 * log id
	 */
	public static final String LOG_ID = "logid";

	public static final String NAME = "name";

	/**
	 * log time
	 */
	public static final String TIME = "time";

	public static final String STRUCTURE = "structure";

	public static final String SOURCE = "source";

	public static final String HEIGHT = "height";

	public static final String WIDTH = "width";

	/**
	 * current login type
	 */
	public static final String LOGIN_TYPE = "login_type";

	public static final String NETWORK = "network";
	public static final String PROVIDER = "provider";
	public static final String BATTERY = "battery";
	public static final String SESSION_UUID = "session_uuid";
	public static final String MOBILE_NETWORK_NAME = "mnn";
	public static final String MOBILE_MCC_MNC = "mccnc";
	public static final String ORIENTATION = "orientation";
	/**
	 * game phase
	 */
	public static final String GAME_PHASE = "game_phase";

	/**
	 * app version
	 */
	public static final String APP_VERSION= "app_version";

	/**
	 * game first open time
	 */
	public static final String GAME_FIRST_OPEN_TIMESTAMP= "game_first_open_timestamp";

	public static final String USER_LOGIN_TYPE = "user_login_type";

	/**
	 * These are values rather than keys: no method of the outer class uses them as map keys.
	 */
	public static final class ConstantsValue {
		public static final String ENTER_FROM_START = "start";
		public static final String ENTER_FROM_SMS = "sms";
		public static final String ENTER_FROM_SSO = "sso";
		public static final String ENTER_FROM_SSO_PHONE = "sso_phone";
		public static final String ENTER_FROM_SSO_EMAIL = "sso_email";
		public static final String ENTER_FROM_SSO_SUCCESS = "sso_success";
		public static final String ENTER_FROM_SSO_FAIL = "sso_fail";
	}

	/**
	 * Every accessor below reads or writes this map. As a HashMap it keeps no insertion order and
	 * accepts null keys and values.
	 */
	private final Map<String, Object> values = new HashMap<>();

	public void clear() {
		values.clear();
	}

	/**
	 * Returns the backing map itself, not a copy. Changes the caller makes through it are seen
	 * here, and a later clear() also empties what the caller holds.
	 */
	public Map<String, Object> getLogProperties() {
		return values;
	}

	public Object getObject(String key) {
		return values.get(key);
	}

	/**
	 * Casts the stored value, so it throws ClassCastException when the key holds a non-String
	 * value added through putAll. An absent key yields null.
	 */
	public String getString(String key) {
		return (String) values.get(key);
	}

	/**
	 * Entries go in unconverted, so values keep their own types and overwrite any existing keys.
	 */
	public void putAll(Map<String, Object> properties) {
		values.putAll(properties);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Stores the decimal text, e.g. set(EVENT_INDEX, 12) saves "12", so getString can read it back
	 * without a cast failure.
	 */
	public void set(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	/**
	 * Stores the text "true" or "false" rather than a Boolean object.
	 */
	public void set(String key, boolean value) {
		values.put(key, Boolean.toString(value));
	}
}
