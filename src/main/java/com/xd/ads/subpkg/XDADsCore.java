/*
 * Picks a channel ID and channel name from an asset file named adConfig and from three third-party
 * channel readers. It then starts either the TT or the GDT helper, and routes event logging,
 * click-id lookups and error callbacks to whichever one the channel ID selects. One shared
 * instance holds all state: init calls initSubPackageInfo, copies channelID into configADsType,
 * and starts the matching helper, TT on the main thread and GDT on the calling thread. Events
 * logged before onInitSuccess sets initialized are queued and replayed once it runs, so callers
 * may log at any time.
 */
package com.xd.ads.subpkg;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ads.convert.hume.readapk.HumeSDK;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.ads.subpkg.module.UnfinishedCustomEvent;
import com.xd.ads.subpkg.module.UnfinishedPredefinedEvent;
import com.xd.ads.subpkg.thirdlog.GDTSdkHelper;
import com.xd.ads.subpkg.thirdlog.TTSdkHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.kwai.monitor.payload.TurboHelper;

class XDADsCore {
    private static final String ADS_TYPE_TT = "TT";
    private static final String ADS_TYPE_GDT = "GDT";
    /**
     * Asset name opened as is, with no extension added, by parseADConfig.
     */
    private static final String AD_CONFIG_FILE_NAME = "adConfig";

    public static final String INITIALIZED_TIPS = "ADs SDK has been initialized, no need init it again!";

    /**
     * 是否已经初始化完成
     */
    private volatile boolean initialized = false;

    private String channelID;
    private String channelName;

    /**
     * Set from channelID in init and read by every dispatch method to choose TT or GDT; it stays
     * empty before init, so those methods warn or do nothing until then.
     */
    private String configADsType = "";

    /**
     * Holds the first context passed to init without keeping it alive; only logActionAfterInit
     * reads it back.
     */
    private WeakReference<Context> mWeakRef;

    /**
     * 未完成初始化前记录的自定义事件
     */
    private List<UnfinishedCustomEvent> unfinishedCustomEventList;

    /**
     * Predefined events logged while initialized is false, kept in call order and set back to null
     * after replay.
     */
    private List<UnfinishedPredefinedEvent> unfinishedPredefinedEventList;

    private List<XDADsActionType> unfinishedSessionEventList;

    /**
     * Must be volatile for the double-checked locking in getInstance, so no thread can see a
     * partly built instance.
     */
    private static volatile XDADsCore sInstance;

    public static XDADsCore getInstance() {
        if (sInstance == null) {
            synchronized (XDADsCore.class) {
                if (sInstance == null) {
                    sInstance = new XDADsCore();
                }
            }
        }

        return sInstance;
    }

    /**
     * 初始化 channel id 和 channel name, channel name 优先级:
     * 1. 头条 Channel
     * 2. 腾讯 Channel
     * 3. 快手 Channel
     * 4. adConfig file
     *
     * @param context context
     */
    private void initSubPackageInfo(Context context) {
        // 从配置文件中获取包的类型TT或GDT
        String value = parseADConfig(context);
        // With no asset or an empty one, channelID stays null, so init goes on to log the
        // unsupported-type warning.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            JSONObject adJson = new JSONObject(value);
            // getBoolean throws if isDebug is missing or not a boolean, which jumps to the catch
            // before channel is read and leaves channelID null.
            boolean isDebug = adJson.getBoolean("isDebug");
            XDADs.setDebuggable(isDebug);

            channelID = adJson.getString("channel");

            // All three readers run even when an earlier one succeeds, and the first non-empty
            // result wins, with adConfig's channelName as the last fallback; for example a null
            // bytedance result and a tencent result of "abc" give "abc" whatever kwai returns.
            String bytedanceChannel = readBytedanceChannelInfo(context);
            String tencentChannel = readTencentChannel(context);
            String kwaiChannel = readKuaiShouChannel(context);
            if (!TextUtils.isEmpty(bytedanceChannel)) {
                channelName = bytedanceChannel;
            } else if (!TextUtils.isEmpty(tencentChannel)) {
                channelName = tencentChannel;
            } else if (!TextUtils.isEmpty(kwaiChannel)) {
                channelName = kwaiChannel;
            } else {
                channelName = adJson.getString("channelName");
            }

            // An invalid pair only skips the debug log; both fields keep whatever values were set.
            if (isChannelInvalid()) {
                return;
            }

            if (AdsLog.debuggable()) {
                AdsLog.d("parse adConfig file get channelID = " + channelID + ", channelName = " + channelName);
            }
        } catch (JSONException err) {
            AdsLog.e("parse adConfig error, please check! error message: " + err.getMessage());
        }
    }

    private boolean isChannelInvalid() {
        return TextUtils.isEmpty(channelID) || TextUtils.isEmpty(channelName);
    }

    /**
     * 根据配置的 channel 类型使用 TTSdkHelper 或 GDTSdkHelper 初始化
     *
     * @param context context
     * @param jo      jo
     */
    public void init(Context context, JSONObject jo) {
        if (initialized) {
            AdsLog.w(INITIALIZED_TIPS);
            return;
        }

        initSubPackageInfo(context);

        // channelID may be null here, and equalsIgnoreCase(null) returns false, so that case takes
        // the warning branch; the match ignores case, so "tt" and "Gdt" are both accepted.
        configADsType = channelID;
        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType) || ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            if (mWeakRef == null) {
                mWeakRef = new WeakReference<>(context);
            }

            if (ADS_TYPE_TT.equalsIgnoreCase(channelID)) {
                try {
                    String appName = jo.getString("appName");
                    String appID = jo.getString("appID");
                    initTT(context, appName, channelName, appID);
                } catch (JSONException | NullPointerException ex) {
                    AdsLog.e("init TT SDK failed: " + ex.getMessage());
                }
            } else {
                try {
                    String userActionSetID = jo.getString("userActionSetID");
                    String appSecretKey = jo.getString("appSecretKey");
                    initGDT(context, userActionSetID, appSecretKey);
                } catch (JSONException | NullPointerException ex) {
                    AdsLog.e("init GDT SDK failed: " + ex.getMessage());
                }
            }
        } else {
            AdsLog.w("init advertising type: " + channelID + " not supported, use \"TT\" or \"GDT\" instead");
        }
    }

    /**
     * TT 初始化在主线程进行
     *
     * @param context     context
     * @param appName     appName
     * @param channelName channelName
     * @param appID       appID
     */
    private void initTT(final Context context, final String appName,
                        final String channelName, final String appID) {
        if (initialized) {
            AdsLog.w(INITIALIZED_TIPS);
            return;
        }

        if (mWeakRef == null) {
            mWeakRef = new WeakReference<>(context);
        }

        // initialized stays false until the posted runnable runs and the helper returns true, so
        // events logged in the meantime are queued, not sent.
        Looper threadLooper = Looper.getMainLooper();
        if (threadLooper != null) {
            Handler handler = new Handler(threadLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the helper returns false, onInitSuccess never runs and every queued event
                    // stays in memory.
                    boolean success = TTSdkHelper.init(context, appName, channelName, appID);
                    if (success) {
                        onInitSuccess();
                    }
                }
            });
        }
    }

    private void initGDT(Context context, String userActionSetID, String appSecretKey) {
        if (initialized) {
            AdsLog.w(INITIALIZED_TIPS);
            return;
        }

        if (mWeakRef == null) {
            mWeakRef = new WeakReference<>(context);
        }

        // Unlike TT, GDT initialization runs synchronously on the caller's thread.
        boolean success = GDTSdkHelper.init(context, userActionSetID, appSecretKey);
        if (success) {
            onInitSuccess();
        }
    }

    /**
     * SDK初始化成功回调
     */
    private synchronized void onInitSuccess() {
        AdsLog.i("ADs SDK init success. channel id: " + channelID);
        // Must be set before the replay: otherwise the replayed log calls would queue again into
        // the very list being iterated.
        this.initialized = true;
        logActionAfterInit();
    }

    /**
     * 未初始化完成前曾经打点过的事件，初始化完成后补充打点
     */
    private void logActionAfterInit() {
        if (!initialized) {
            return;
        }

        // Order is kept within each kind, but all predefined events are replayed before all custom
        // ones.
        if (unfinishedPredefinedEventList != null && !unfinishedPredefinedEventList.isEmpty()) {
            for (UnfinishedPredefinedEvent event : unfinishedPredefinedEventList) {
                // Params go back to a string because the log methods accept only strings and parse
                // them again.
                logPredefinedAction(event.actionType, event.params.toString());
            }
            unfinishedPredefinedEventList.clear();
            unfinishedPredefinedEventList = null;
        }

        Context context = null;
        if (mWeakRef != null) {
            context = mWeakRef.get();
        }
        if (context != null) {
            if (unfinishedSessionEventList != null && !unfinishedSessionEventList.isEmpty()) {
                unfinishedSessionEventList.clear();
                unfinishedSessionEventList = null;
            }
        }

        if (unfinishedCustomEventList != null && !unfinishedCustomEventList.isEmpty()) {
            for (UnfinishedCustomEvent event : unfinishedCustomEventList) {
                logCustomAction(event.eventName, event.params.toString());
            }
            unfinishedCustomEventList.clear();
            unfinishedCustomEventList = null;
        }
    }

    public String getChannelID(Context context) {
        // Reads the asset only while channelID is null, so a failed parse leaves it null and the
        // next call reads the file again.
        if (channelID == null) {
            String value = parseADConfig(context);
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject adJson = new JSONObject(value);
                    channelID = adJson.getString("channel");
                } catch (JSONException err) {
                    AdsLog.w("getChannelID error: " + err.getMessage());
                }
            }
        }
        return channelID;
    }

    public String getChannelName(Context context) {
        // Uses the same priority as initSubPackageInfo, but stops at the first non-empty reader
        // and caches that result.
        if (channelName == null) {
            String bytedanceChannel = readBytedanceChannelInfo(context);
            if (!TextUtils.isEmpty(bytedanceChannel)) {
                channelName = bytedanceChannel;
                return bytedanceChannel;
            }
            String tencentChannel = readTencentChannel(context);
            if (!TextUtils.isEmpty(tencentChannel)) {
                channelName = tencentChannel;
                return tencentChannel;
            }
            String kwaiChannel = readKuaiShouChannel(context);
            if (!TextUtils.isEmpty(kwaiChannel)) {
                channelName = kwaiChannel;
                return kwaiChannel;
            }
            String value = parseADConfig(context);
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject adJson = new JSONObject(value);
                    channelName = adJson.getString("channelName");
                } catch (JSONException err) {
                    AdsLog.w("getChannelName error: " + err.getMessage());
                }
            }
        }
        return channelName;
    }

    /**
     * 获取广告点击 id
     *
     * @return 当前广告类型对应的 click id，无则返回空字符串
     */
    public String getClickId(Context context) {
        // Before init, configADsType is empty, so this logs a warning and returns "".
        String value = null;
        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            value = TTSdkHelper.getClickId(context);
        } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            value = GDTSdkHelper.getClickId(context);
        } else {
            AdsLog.w("getClickId not support in type: " + configADsType);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * paramStr must be the text of a JSON object; anything else, such as "" or "[]", is logged and
     * dropped, never queued.
     */
    public void logCustomAction(String actionName, String paramStr) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(paramStr);
        } catch (JSONException e) {
            AdsLog.e("logCustomAction json construct error: " + e.getMessage());
            return;
        }

        if (AdsLog.debuggable()) {
            AdsLog.d("logCustomAction actionName: " + actionName + ", params: " + jo.toString());
        }
        // The initialized check and the enqueue happen under one lock with onInitSuccess, so no
        // event can slip in between the flag change and the replay.
        synchronized (this) {
            if (!initialized) {
                if (unfinishedCustomEventList == null) {
                    unfinishedCustomEventList = new ArrayList<>();
                }

                UnfinishedCustomEvent eventInfo = new UnfinishedCustomEvent(actionName, jo);
                unfinishedCustomEventList.add(eventInfo);
                return;
            }
        }

        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            TTSdkHelper.onCustomEvent(actionName, jo);
        } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            GDTSdkHelper.onCustomEvent(actionName, jo);
        }
    }

    /**
     * Same queue-or-dispatch flow as logCustomAction, using the predefined list and the helpers'
     * trackEvent.
     */
    public void logPredefinedAction(XDADsActionType eventType, String paramStr) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(paramStr);
        } catch (JSONException e) {
            AdsLog.d("logPredefinedAction json construct error: " + e.getMessage());
            return;
        }

        if (AdsLog.debuggable()) {
            AdsLog.d("logPredefinedAction eventType: " + eventType.getType() + ", params:" + jo.toString());
        }

        synchronized (this) {
            if (!initialized) {
                if (unfinishedPredefinedEventList == null) {
                    unfinishedPredefinedEventList = new ArrayList<>();
                }

                UnfinishedPredefinedEvent eventInfo = new UnfinishedPredefinedEvent(eventType, jo);
                unfinishedPredefinedEventList.add(eventInfo);
                return;
            }
        }

        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            TTSdkHelper.trackEvent(eventType, jo);
        } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            GDTSdkHelper.trackEvent(eventType, jo);
        }
    }

    /**
     * Takes effect only once init has set configADsType to TT or GDT; earlier calls are ignored,
     * not remembered.
     */
    public void setAdsCallback(XDADsCallback callback) {
        if (ADS_TYPE_TT.equalsIgnoreCase(configADsType)) {
            TTSdkHelper.setXdaDsCallback(callback);
        } else if (ADS_TYPE_GDT.equalsIgnoreCase(configADsType)) {
            GDTSdkHelper.setXdaDsCallback(callback);
        }
    }

    /**
     * Returns null for a null context, a null asset manager, a missing file or a read error, and
     * otherwise the file's text.
     */
    private String parseADConfig(Context context) {
        if (context == null) {
            return null;
        }
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return null;
        }
        String ret = null;
        BufferedReader br = null;
        try {
            InputStream is = assetManager.open(AD_CONFIG_FILE_NAME);
            InputStreamReader reader = new InputStreamReader(is);
            br = new BufferedReader(reader);

            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and the lines are joined directly; JSON parsing
                // tolerates that between tokens.
                sb.append(line);
            }
            ret = sb.toString();
        } catch (FileNotFoundException noAdCfgErr) {
            AdsLog.w("no adConfig file found, ignore it while not use sub-package function");
        } catch (IOException err) {
            AdsLog.e("parse adConfig file error: " + err + ", errorMsg: " + err.getMessage());
        } finally {
            // Closing the BufferedReader also closes the reader and asset stream beneath it; if
            // open threw, br is still null and nothing needs closing.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException notCareErr) {
                    AdsLog.w("br close exception: " + notCareErr);
                }
            }
        }

        return ret;
    }

    private String readBytedanceChannelInfo(Context context) {
        try {
            String channel = HumeSDK.getChannel(context);
            // The extra value is only logged, never returned or stored.
            String extra = HumeSDK.getExtra(context);
            AdsLog.i("readBytedanceChannelInfo result channel: " + channel + ", extra: " + extra);
            return channel;
        } catch (Throwable err) {
            AdsLog.w("readBytedanceChannelInfo failed: " + err.getMessage());
        }
        return null;
    }


    private static String readKuaiShouChannel(Context context) {
        try {
            String channel = TurboHelper.getChannel(context);
            AdsLog.i("readKwaiChannel result: " + channel);
            return channel;
        } catch (Throwable err) {
            AdsLog.w("readKwaiChannel failed: " + err.getMessage());
        }
        return null;
    }

    private static String readTencentChannel(Context context) {
        try {
            // A null context throws here and is caught below, giving null.
            String channel = ChannelReaderUtil.getChannel(context.getApplicationContext());
            AdsLog.i("readTencentChannel result: " + channel);
            return channel;
        } catch (Throwable err) {
            AdsLog.w("readTencentChannel failed: " + err.getMessage());
        }
        return null;
    }
}
