/*
 * Builds analytics log events and posts them to a cloud log endpoint from one process-wide
 * instance. init creates that instance once, builds its HTTP client, draws a random session id and
 * fills the per-run common properties. initImmutableDeviceProperties then fills the device
 * properties and must run after init. Each event gets the common properties and a timestamp, plus,
 * once device properties exist, device and per-event properties; it is then sent as JSON on an IO
 * thread and cleared on the main thread, while third-party ids are cached in fields after the
 * first successful lookup.
 */
package com.xd.sdk.core.analytics.aliyun;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.TapDBConfig;
import com.xd.sdk.common.entities.TapSdkConfig;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;
import com.xd.sdk.common.tracker.ads.ADsSdkHelper;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.common.utils.LocalCacheManager;
import com.xd.sdk.common.utils.NetworkUtils;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.isc.IscException;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GoogleAdsIdUtils;
import com.xd.sdk.taptap.wrapper.TapSDKWrapper;

import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudLogHelper {

    /**
     * Assigned only inside init through getInstance, but read without the lock by logEvent and
     * initImmutableDeviceProperties, which volatile lets see the published instance.
     */
    private static volatile CloudLogHelper INSTANCE;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Holds the application context, so the long-lived instance does not retain an activity.
     */
    private final Context context;

    /**
     * 一次SDK runtime产生的唯一session id
     */
    private String session_uuid = "";

    /**
     * 本次session发送日志事件流水号
     */
    private long eventIndex = 0;

    /**
     * 一次运行产生的不变的公共属性（具体内容查看{@link #generateImmutableCommonProperties()}）
     */
    private final Map<String, Object> immutableCommonPropertiesMap = new HashMap<>(7);

    /**
     * device info
     */
    private final Map<String, Object> immutableDeviceInfoPropertiesMap = new HashMap<>(7);


    /**
     * 每次产生日志事件时动态属性
     *
     * @return map
     */
    private Map<String, Object> generateCommonMutableProperties() {
        // Runs on the calling thread for each event that has device properties, and pre-increments
        // eventIndex there. The first such event therefore sends "1" and the next "2", while
        // events sent before device properties exist leave the counter alone.
        Map<String, Object> properties = new HashMap<>();

        // 屏幕方向
        int ori = context.getResources().getConfiguration().orientation;
        // Only landscape reports "landscape"; every other orientation value, including undefined,
        // reports "portrait".
        properties.put("orientation", (ori == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait");

        // 屏幕宽、高
        int[] screenSize = DeviceUtils.getScreenSize(context);
        // Width and height are sent as decimal strings from indexes 0 and 1 of getScreenSize.
        properties.put("width", Integer.toString(screenSize[0]));
        properties.put("height", Integer.toString(screenSize[1]));

        // 系统语言
        String currentSystemLanguage = Locale.getDefault().getLanguage();
        properties.put("lang", currentSystemLanguage);

        // 网络
        properties.put("network", NetworkUtils.INSTANCE.getNetworkType(context));

        // android id
        properties.put("android_id", DeviceUtils.getAndroidId(context));

        // google id
        properties.put("google_id", GoogleAdsIdUtils.getGoogleAdsIdSync());

        // 事件自增长流水号(整形)
        properties.put("event_index", Long.toString(++eventIndex));

        // 当前用户id与登录方式
        String currentUserStoryId = "";
        String loginTypeEntryName = "";
        XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // Without a current user, the account key is left out entirely while user_login_type is
        // still sent as empty.
        if (currentXDUser != null) {
            currentUserStoryId = currentXDUser.getId();
            properties.put("account", currentUserStoryId);
            loginTypeEntryName = currentXDUser.getLoginTypeEntryName();
            if (loginTypeEntryName == null) {
                loginTypeEntryName = "";
            }
        }

        // login_type comes from the public static tempLoginType, which any caller may set, and is
        // separate from the user's own login type; both default to empty.
        String loginType = tempLoginType;
        if (loginType == null) loginType = "";
        properties.put("login_type", loginType);
        properties.put("user_login_type", loginTypeEntryName);

        // appsflyer_id
        if (TextUtils.isEmpty(mAppsFlyerUID)) {
            // The AppsFlyer id is fetched only while the cache is empty, so a failed lookup leaves
            // it empty and the next event retries; the warning is not logged for the CN region.
            try {
                Object id = IscServiceManager.getService("XDThirdTrack").getMethod("getAppsflyerUID").call(context);
                mAppsFlyerUID = (String) id;
            } catch (IscException e) {
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    XDLogger.w("getAppsFlyerUID error: " + e.getMessage());
                }
            }
        }
        properties.put("appsflyer_id", mAppsFlyerUID == null ? "" : mAppsFlyerUID);

        // firebase_app_instance_id
        if (TextUtils.isEmpty(mFirebaseAppInstanceID)) {
            // The Firebase instance id uses the same cache-and-retry lookup as the AppsFlyer id.
            try {
                Object id = IscServiceManager.getService("XDThirdTrack").getMethod("getFirebaseAppInstanceId").call(context);
                mFirebaseAppInstanceID = (String) id;
            } catch (IscException e) {
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    XDLogger.w("getFirebaseAppInstanceId error: " + e.getMessage());
                }
            }
        }
        properties.put("firebase_app_instance_id", mFirebaseAppInstanceID == null ? "" : mFirebaseAppInstanceID);

        // device id in db
        String tapDBDeviceId = getTapDBDeviceId();
        // getTapDBDeviceId returns null until its background fetch has stored an id, so early
        // events send this key as empty.
        properties.put("device_id_in_db", tapDBDeviceId != null ? tapDBDeviceId : "");

        // battery
        try {
            // Battery level is best effort: any exception, including a null service, is logged and
            // the key is omitted from the event.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int currentBatteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            properties.put("battery", Integer.toString(currentBatteryLevel));
        } catch (Exception e) {
            XDLogger.w("get battery level error: " + e);
        }

        return properties;
    }

    /**
     * 生成一次运行产生的不变的公共属性
     */
    private void generateImmutableCommonProperties() {
        // session_uuid must already be set, and init assigns it just before calling this method
        // once, so these values stay fixed for the run.
        immutableCommonPropertiesMap.put("session_uuid", session_uuid);
        immutableCommonPropertiesMap.put("source", "client");
        immutableCommonPropertiesMap.put("os", "Android");
        immutableCommonPropertiesMap.put("sdk_version", "7.7.3");

        // tds sdk信息
        TapSdkConfig tapSdkConfig = XDConfigManager.getInstance().getXdConfig().tapSdkConfig;
        String xdClientId = XDConfigManager.getInstance().getXDClientId();
        TapDBConfig tapDBConfig = tapSdkConfig != null ? tapSdkConfig.getTapDBConfig() : null;
        String channel = tapDBConfig != null ? tapDBConfig.getChannel() : "";
        // Channel falls back to empty when either config is absent; an empty client id, channel or
        // game phase is omitted rather than sent empty.
        if (!TextUtils.isEmpty(xdClientId)) {
            immutableCommonPropertiesMap.put("xd_client_id", xdClientId);
        }
        if (!TextUtils.isEmpty(channel)) {
            immutableCommonPropertiesMap.put("channel", channel);
        }
        // 游戏阶段
        String gamePhase = XDConfigManager.getInstance().getInitGamePhase();
        if (!TextUtils.isEmpty(gamePhase)) {
            immutableCommonPropertiesMap.put("game_phase", gamePhase);
        }
        // 首次打开游戏时间
        String gameFirstOpenTimestamp = LocalCacheManager.getGameLaunchTime();
        // First-open time is always sent, as empty when nothing is cached.
        immutableCommonPropertiesMap.put("game_first_open_timestamp", gameFirstOpenTimestamp != null ? gameFirstOpenTimestamp : "");
    }

    private void generateImmutableDeviceProperties() {

        // The emptiness check makes repeat calls no-ops once any device value is stored;
        // putPropertiesSafe turns null values into empty strings.
        if (immutableDeviceInfoPropertiesMap.isEmpty()) {
            // device info
            putPropertiesSafe("device_id", CurrentSessionDataManager.getInstance().getGuestUniqueID());

            // app_version goes into the common map, which uploadLog merges into every event,
            // rather than into the device map.
            immutableCommonPropertiesMap.put("app_version", DeviceUtils.getPackageVersion(context));
            putPropertiesSafe("os_version", DeviceUtils.getOSVersion());
            putPropertiesSafe("brand", DeviceUtils.getDeviceBrand());
            putPropertiesSafe("model", DeviceUtils.getDeviceModel());
            putPropertiesSafe("provider", DeviceUtils.getCarrier(context));
            putPropertiesSafe("structure", DeviceUtils.getCPUAbi());
            putPropertiesSafe("mccnc", DeviceUtils.getMobileNetworkCode(context));
            String adChannelName = ADsSdkHelper.getADChannelName(context);
            putPropertiesSafe("ad_channel", adChannelName == null ? "" : adChannelName);
            // env is "cloud" when running in cloud, else "sandbox" when in a sandbox, else
            // "local".
            TapSDKWrapper tapSDKWrapper = TapSDKWrapper.INSTANCE;
            // env
            putPropertiesSafe("env", tapSDKWrapper.isRunInCloud() ? "cloud" : tapSDKWrapper.isRunInSandbox() ? "sandbox" : "local");
        }

    }

    /**
     * Creates the instance lazily under the class lock; init is its only caller.
     */
    private static CloudLogHelper getInstance(Context context) {
        synchronized (CloudLogHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new CloudLogHelper(context);
            }
        }
        return INSTANCE;
    }

    private CloudLogHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private OkHttpClient logClient;

    /**
     * The logging interceptor is set to level NONE, so it records nothing.
     */
    private void initClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(loggingInterceptor);
        logClient = clientBuilder.build();
    }

    /**
     * Has effect only once per process: after success, INSTANCE is set and later calls do nothing.
     * A null context logs an error and leaves the helper uninitialized, so every logEvent call is
     * dropped until a valid init.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE == null) {
            if (context == null) {
                XDLogger.e("illegal params \"context\", please check!");
                return;
            }
            CloudLogHelper instance = getInstance(context);
            instance.initClient();

            // The session id must exist before generateImmutableCommonProperties copies it into
            // the common map.
            instance.session_uuid = UUID.randomUUID().toString();
            instance.generateImmutableCommonProperties();
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("CloudLogHelper init call: " + instance.session_uuid);
            }
        }
    }

    /**
     * 上报日志事件
     */
    public static void logEvent(final CloudLogProperties cloudLogProperties) {
        // Events logged before init are dropped with an error log.
        if (INSTANCE == null) {
            XDLogger.e("track method called error, CloudLogHelper not initialized yet, please call init method first");
            return;
        }
        INSTANCE.uploadLog(cloudLogProperties);
    }

    // 组装上传的 json
    private JSONObject makeUploadJsonObject(CloudLogProperties cloudLogProperties) throws JSONException {
        // Produces {"__logs__":[{"content":"<properties as JSON text>"}]}, with content as a
        // string rather than a nested object. The length check passes, since one entry was just
        // added.
        JSONObject cloudLogObject = new JSONObject();
        JSONArray logList = new JSONArray();
        JSONObject log = new JSONObject();
        JSONObject content = new JSONObject(cloudLogProperties.getLogProperties());
        log.put("content", content.toString());
        logList.put(log);
        if (logList.length() > 0) {
            cloudLogObject.put("__logs__", logList);
        }
        return cloudLogObject;
    }

    /**
     * Filled lazily in generateCommonMutableProperties; empty means not fetched yet or the last
     * lookup failed.
     */
    private String mAppsFlyerUID = "";

    private String mFirebaseAppInstanceID = "";

    /**
     * Reported as login_type on events that carry per-event properties, with null sent as empty.
     */
    public static String tempLoginType = "";

    /**
     * 在后台线程上传日志
     */
    private void uploadLog(final CloudLogProperties cloudLogProperties) {

        // Common properties go in first, then time. Device and per-event properties join only
        // after the device map has been filled, so earlier events carry only the common properties
        // and time.
        cloudLogProperties.putAll(immutableCommonPropertiesMap);
        cloudLogProperties.set("time", Long.toString(System.currentTimeMillis()));

        // device information handle first
        if (!immutableDeviceInfoPropertiesMap.isEmpty()) {
            cloudLogProperties.putAll(immutableDeviceInfoPropertiesMap);
            cloudLogProperties.putAll(generateCommonMutableProperties());
        }

        // Runs the request on the IO scheduler. Each path ends in onNext: true for a 2xx response,
        // false for a failed response, an exception or a missing client. onComplete is never
        // emitted.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                if (logClient != null) {
                    try {
                        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, makeUploadJsonObject(cloudLogProperties).toString());
                        // The endpoint is chosen by region type and then passed through
                        // HostManager, which may replace its host.
                        String replaceHost = HostManager.getReplacedHost(ApiEndpoint.ALI_CLOUD.getByRegionType());
                        Request request = new Request.Builder().url(replaceHost).addHeader("x-log-apiversion", "0.6.0").post(body).build();
                        // try-with-resources closes the response on every path, releasing its
                        // connection.
                        try (Response response = logClient.newCall(request).execute()) {
                            if (response.isSuccessful()) {
                                emitter.onNext(true);
                                return;
                            }
                            XDLogger.e("uploadLog failed: code: " + response.code() + ", message: " + response.message());
                        }
                        emitter.onNext(false);
                        return;
                    } catch (Exception e) {
                        XDLogger.e("uploadLog error: " + e.getMessage());
                        emitter.onNext(false);
                        return;
                    }
                }
                emitter.onNext(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object value) {
                // Runs on the main thread whatever the result, so a failed upload is discarded
                // rather than retried.
                cloudLogProperties.clear();
            }

            @Override
            public void onError(Throwable e) {
                XDLogger.e("uploadLog failed: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取tapDB deviceId
     */
    private volatile String mTapDBDeviceId = "";

    /**
     * Returns the cached id, or otherwise starts a one-off fetch on a new thread and returns null
     * at once. The fetched id is stored on the main thread for later calls. While the cache is
     * empty, each call starts another fetch, and a null id surfaces as onError and leaves the
     * cache empty.
     */
    private String getTapDBDeviceId() {
        if (!TextUtils.isEmpty(mTapDBDeviceId)) {
            return mTapDBDeviceId;
        }

        try {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    String id = TapSDKWrapper.INSTANCE.getTapDBDeviceId(context);
                    if (id == null) {
                        emitter.onError(new IllegalStateException("get deviceId from TapDB return null"));
                    } else {
                        emitter.onNext(id);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>() {
                @Override
                public void onNext(String value) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("tap db d id: " + value);
                    }
                    mTapDBDeviceId = value;
                }

                @Override
                public void onError(Throwable e) {
                    XDLogger.e("getTapDBDeviceId error: " + e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Throwable throwable) {
            XDLogger.e("preGetTapDBDeviceId throwable: " + throwable.getMessage());
        }

        return null;
    }


    /**
     * 初始化设备信息，程序启动后仅需调用1次
     */
    public static void initImmutableDeviceProperties() {
        // Reads INSTANCE directly, so calling it before a successful init throws a
        // NullPointerException.
        CloudLogHelper.INSTANCE.generateImmutableDeviceProperties();
    }

    /**
     * Stores null values as empty strings in the device map.
     */
    private void putPropertiesSafe(String key, String value) {
        immutableDeviceInfoPropertiesMap.put(key, value == null ? "" : value);
    }

    /**
     * 上报日志事件，返回本次运行的session id
     */
    @NotNull
    public static String logEvent(Map<String, Object> properties) {
        // Returns "" when uninitialized; otherwise it returns the session id even when properties
        // is null and nothing is sent.
        if (INSTANCE == null) {
            XDLogger.e("track method called error, CloudLogHelper not initialized yet, please call init method first");
            return "";
        }

        if (properties != null) {
            CloudLogProperties logProperties = new CloudLogProperties();
            // Removes entries with an empty key or null value through the iterator, from the
            // caller's own map. On a map that rejects removal, the exception is caught and logged,
            // and that entry stays and is uploaded.
            for (Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator(); it.hasNext(); ) {
                try {
                    Map.Entry<String, Object> item = it.next();
                    String key = item.getKey();
                    Object value = item.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        XDLogger.w("logEvent unsupported params: key=" + key + ", value=" + value + ", remove it");
                        it.remove();
                    } else {
                        // Logs the value under key "name" at info level as the event name.
                        if (TextUtils.equals("name", key)) {
                            XDLogger.i("send log event: " + value);
                        }
                    }
                } catch (Exception e) {
                    XDLogger.w("logEvent check params error: " + e.getMessage());
                }
            }
            // Copies the remaining entries into a fresh CloudLogProperties and sends it through
            // the same uploadLog path as the other logEvent.
            logProperties.putAll(properties);
            CloudLogHelper.INSTANCE.uploadLog(logProperties);
        }
        return CloudLogHelper.INSTANCE.session_uuid;
    }
}
