/*
 * Connects the app to the XDADs advertising-attribution SDK, and most XDADs calls sit in try
 * blocks that only log failures. initADsSDK passes TT and GDT settings from XDConfig.
 * logRegisterLoginEventWithUniqueID keeps a comma-separated list of ids seen on the device in SP
 * and uses it to decide whether a login also counts as a registration. logPurchaseEvent and
 * checkNeedReportEvents first ask the backend through Api whether events are due; network work
 * runs on the io scheduler and results arrive on the main thread. checkNeedReportEvents shares the
 * isCheckingReportLoading flag with its callbacks so one check runs at a time, and it can schedule
 * itself again.
 */
package com.xd.sdk.common.tracker.ads;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.ObservableSource;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.base.NetRespObserver;
import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.bean.ADNeedReportEventData;
import com.xd.sdk.common.bean.ADReportCompleteParams;
import com.xd.sdk.common.bean.ADReportCompleteResult;
import com.xd.sdk.common.bean.ADReportEvent;
import com.xd.sdk.common.bean.CheckADReportStatus;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.entities.ADConfig;
import com.xd.sdk.common.entities.ADsPurchaseBean;
import com.xd.sdk.common.entities.TapDBConfig;
import com.xd.sdk.common.entities.TapSdkConfig;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.net.Api;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.common.utils.XDGBHelper;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.SP;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

public final class ADsSdkHelper {

    private static final String TAG = "ADsSdkHelper";

    /**
     * Static-only helper; instances are never created.
     */
    private ADsSdkHelper() {
    }

    public static final int EVENT_ON_RESUME = 25;

    public static final int EVENT_ON_PAUSE = 26;

    /**
     * SP store holding, under key "id", the comma-separated unique ids already seen on this
     * device.
     */
    private static final String SP_NAME_UNIQUE_ID = "uniqueId";

    private static final String ADS_TYPE_TT = "TT";
    private static final String ADS_TYPE_GDT = "GDT";

    /**
     * Falls back in order: the ADs SDK channel, then the init channel from XDConfigManager, then
     * the TapDB channel in XDConfig. It returns "" rather than null when all three are empty.
     */
    @NonNull
    public static String getChannelName(@NonNull Context context) {
        String channelName = getADChannelName(context);
        if (TextUtils.isEmpty(channelName)) {
            channelName = XDConfigManager.getInstance().getInitChannel();
        }
        if (TextUtils.isEmpty(channelName)) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            TapSdkConfig tapSdkConfig = xdConfig != null ? xdConfig.tapSdkConfig : null;
            if (tapSdkConfig != null) {
                TapDBConfig config = tapSdkConfig.getTapDBConfig();
                if (config != null) {
                    channelName = config.getChannel();
                }
            }
        }
        return TextUtils.isEmpty(channelName) ? "" : channelName;
    }

    /**
     * Catches any Throwable, Errors included, so a failing SDK yields null; the warning is logged
     * only in the CN region.
     */
    public static String getADChannelName(Context context) {
        try {
            return XDADs.getChannelName(context);
        } catch (Throwable e) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK getChannelName error: " + e.getMessage() + ", can be ignored if not use.");
            }
        }
        return null;
    }

    /**
     * Unlike getADChannelName, failure returns "" and the warning is logged in every region.
     */
    public static String getClickId(Context context) {
        try {
            return XDADs.getClickId(context);
        } catch (Throwable e) {
            XDLogger.w("ADs SDK getClickId error: " + e.getMessage() + ", can be ignored if not use.");
        }
        return "";
    }

    /**
     * Any failure to set the SDK's debug flag is swallowed without a log.
     */
    public static void setLoggable(boolean loggable) {
        try {
            XDADs.setDebuggable(loggable);
        } catch (Throwable ignored) {
        }
    }

    /**
     * tdid, with the TT app id and the game's name that TT init reads, is only sent when TT is enabled, while the GDT keys are sent whenever gdtConfig exists.
     * init still runs with an empty object if neither applies. A null XDConfig skips init without
     * a log.
     */
    public static void initADsSDK(Context context, String tdid) {
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            ADConfig adConfig = xdConfig.adConfig;
            // A missing adConfig only logs a warning; XDADs.init is not called at all in that
            // case.
            if (adConfig != null) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    ADConfig.TTConfig ttConfig = adConfig.ttConfig;
                    if (ttConfig != null && ttConfig.isEnable()) {
                        jsonObject.put("tdid", tdid);
                        // put returns the same JSONObject, so appID and appName are chained onto
                        // it.
                        jsonObject.put("appID", ttConfig.appID).put("appName", xdConfig.gameName);
                    }

                    ADConfig.GDTConfig gdtConfig = adConfig.gdtConfig;
                    if (gdtConfig != null) {
                        jsonObject.put("userActionSetID", gdtConfig.userActionSetID);
                        jsonObject.put("appSecretKey", gdtConfig.appSecretKey);
                    }
                    XDADs.init(context, jsonObject);
                } catch (JSONException e) {
                    // JSON building errors are logged as errors; any other Throwable, such as one
                    // from XDADs.init, is logged only as a warning.
                    XDLogger.e("init ADs SDK error: " + e);
                } catch (Throwable t) {
                    XDLogger.w("init ADs SDK error: " + t + ",can be ignored if not use.");
                }
            } else {
                XDLogger.w("init ADs SDK error, adConfig in XDConfig.json file is null, can be ignored if not use.");
            }
        }
    }

    /**
     * 渠道统计分析，上报注册（该ID首次出现时）、登录及用户唯一ID事件
     */
    public static void logRegisterLoginEventWithUniqueID(String uniqueId, String way) {

        // The id is recorded here before any event is sent, so a later failure while reporting
        // still leaves it counted as seen.
        SP drawcash = SP.getSP(SP_NAME_UNIQUE_ID);
        String key = "id";
        String allId = drawcash.getString(key, null);
        boolean isRegister = false;
        if (allId == null) {
            isRegister = true;
            drawcash.putString(key, uniqueId);
        } else {
            // Exact match on comma-separated entries: stored "a,b" with uniqueId "c" becomes
            // "a,b,c" and counts as a registration, while uniqueId "b" changes nothing.
            List<String> items = Arrays.asList(allId.split(","));
            if (!items.contains(uniqueId)) {
                isRegister = true;
                drawcash.putString(key, allId + "," + uniqueId);
            }
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("method", way);
            jsonObject.put("isSuccess", true);
            // REGISTER is sent and XDGBHelper.onRegister is called only for a new id, before
            // LOGIN. LOGIN and USER_UNIQUE_ID are sent on every call, with the same
            // {"method":way,"isSuccess":true} payload for REGISTER and LOGIN.
            if (isRegister) {
                XDADs.logPredefinedAction(XDADsActionType.REGISTER, jsonObject.toString());
                XDGBHelper.Companion.getInstance().onRegister(uniqueId);
            }
            XDADs.logPredefinedAction(XDADsActionType.LOGIN, jsonObject.toString());
            XDGBHelper.Companion.getInstance().onLogin(uniqueId);
            XDADs.logPredefinedAction(XDADsActionType.USER_UNIQUE_ID, new JSONObject().put("userUniqueID", uniqueId).toString());
        } catch (JSONException e) {
            XDLogger.e("ADs SDK logRegisterLoginEventWithUniqueID error: " + e.getMessage());
        } catch (Throwable t) {
            // Non-JSON failures, such as those from the SDK, are logged only in the CN region.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK logRegisterLoginEventWithUniqueID error: " + t.getMessage() + ", can be ignored if not use.");
            }
        }
    }

    /**
     * 向服务端检查是否需要上报charge事件，需要则进行上报
     */
    public static void logPurchaseEvent(ADsPurchaseBean adsPurchaseBean) {
        // Purchases are reported only when checkADConfigEnable holds, meaning the CN region with
        // TT or GDT configured.
        if (!checkADConfigEnable()) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK logPurchaseEvent error: ADs SDK config is not enable, can be ignored if not use.");
            }
            return;
        }
        // With no current user, the backend is asked with an empty user id; clientId stays null
        // when TapSdkConfig is missing.
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        String userId = "";
        if (user != null) {
            userId = user.getId();
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        String clientId = null;
        if (xdConfig != null) {
            TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
            if (tapSdkConfig != null) {
                clientId = tapSdkConfig.getClientId();
            }
        }
        // Asks the backend whether a "charge" event is due; the request runs on the io scheduler
        // and the callback on the main thread.
        Api.getInstance().getDBApiService().checkClientReportEvent(userId, "charge", clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckADReportStatus>() {
                    @Override
                    public void onFailure(int i, @NonNull XDGError e) {
                        XDLogger.w("ADs SDK logPurchaseEvent error: " + e.getMessage());
                        // 上报失败不处理
                    }

                    @Override
                    public void onSuccess(CheckADReportStatus checkADReportStatus) {
                        if (checkADReportStatus != null) {
                            // Reports only when the status is non-null and needReport is true; the
                            // purchase bean is turned to JSON by Gson and re-parsed into a
                            // JSONObject.
                            if (checkADReportStatus.getNeedReport()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(GsonUtils.obj2Json(adsPurchaseBean));
                                    XDADs.logPredefinedAction(XDADsActionType.PURCHASE, jsonObject.toString());
                                } catch (JSONException e) {
                                    XDLogger.w("ADs SDK logPurchaseEvent error: " + e.getMessage());
                                }
                            }
                        }
                    }
                }));
    }


    /**
     * Fetches pending events, logs each named one through XDADs.logCustomAction, then tells the
     * backend they are complete in the same Rx chain. A positive interval in the response
     * schedules another call after that many seconds, e.g. 30 gives a new check 30 s later,
     * whatever the current call's outcome.
     */
    public static void checkNeedReportEvents() {
        if (!checkADConfigEnable()) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK checkNeedReportEvents error: ADs SDK config is not enable, can be ignored if not use.");
            }
            return;
        } else {
            // A call made while a check is in flight does nothing; the flag is cleared only in the
            // final onFailure or onSuccess.
            if (isCheckingReportLoading.compareAndSet(false, true)) {
                XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
                String userId = "";
                if (user != null) {
                    userId = user.getId();
                }
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                String clientId = null;
                if (xdConfig != null) {
                    TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                    if (tapSdkConfig != null) {
                        clientId = tapSdkConfig.getClientId();
                    }
                }
                Api.getInstance().getDBApiService().getNeedReportEvents(userId, clientId)
                        .flatMap(new Function<ADNeedReportEventData, ObservableSource<ADReportCompleteResult>>() {
                            @Override
                            public ObservableSource<ADReportCompleteResult> apply(ADNeedReportEventData needReportEventData) {
                                if (needReportEventData != null) {
                                    // The timer is its own subscription and is never disposed.
                                    // When it fires while a check is still running, compareAndSet
                                    // fails and that round is skipped.
                                    if (needReportEventData.getInterval() > 0) {
                                        Single.timer(needReportEventData.getInterval(), TimeUnit.SECONDS)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new SingleObserver<Long>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                    }

                                                    @Override
                                                    public void onSuccess(Long aLong) {
                                                        checkNeedReportEvents();
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }
                                                });
                                    }
                                    List<ADReportEvent> events = needReportEventData.getEvents();
                                    if (events != null && !events.isEmpty()) {
                                        for (ADReportEvent adReportEvent : events) {
                                            String eventName = adReportEvent.getEventName();
                                            if (!TextUtils.isEmpty(eventName)) {
                                                JSONObject jsonObject = new JSONObject();
                                                Map<String, Object> map = adReportEvent.getParamsMap();
                                                // An entry that JSONObject.put rejects is dropped;
                                                // the remaining entries are still sent.
                                                if (map != null && !map.isEmpty()) {
                                                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                                                        try {
                                                            jsonObject.put(entry.getKey(), entry.getValue());
                                                        } catch (JSONException ignored) {
                                                        }
                                                    }
                                                }
                                                try {
                                                    // A failure on one event is logged and the loop
                                                    // continues with the next.
                                                    XDADs.logCustomAction(eventName, jsonObject.toString());
                                                } catch (Throwable t) {
                                                    XDLogger.w("ADs SDK logNeedReportEvents error: " + t.getMessage());
                                                }
                                            } else {
                                                XDLogger.w("ADs SDK logNeedReportEvents ignore: eventName is empty");
                                            }
                                        }
                                        // Completion is reported once per batch, even if some
                                        // events had empty names or failed to log.
                                        return reportEventComplete();
                                    }
                                }
                                // Null data or an empty event list becomes XDGError 60040. It
                                // reaches onFailure, which clears the flag, so nothing is reported
                                // as complete.
                                return Observable.error(new XDGError(60040, "need report events is null or empty, ignore it."));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetRespObserver<>(new OnNetReqResultListener<ADReportCompleteResult>() {
                            @Override
                            public void onFailure(int i, @NonNull XDGError e) {
                                XDLogger.w("ADs SDK checkNeedReportEvents error: " + e.getMessage());
                                // Clearing the flag here and in onSuccess lets the next
                                // checkNeedReportEvents call start a new check.
                                isCheckingReportLoading.set(false);
                            }

                            @Override
                            public void onSuccess(ADReportCompleteResult result) {
                                XDLogger.i("ADs SDK reportEventComplete success: " + result.toString());
                                isCheckingReportLoading.set(false);
                            }
                        }));
            }
        }
    }

    /**
     * True only in the CN region when TT is enabled or GDT has a non-empty userActionSetID.
     * initADsSDK, by contrast, sends GDT keys whenever gdtConfig exists, in any region.
     */
    private static boolean checkADConfigEnable() {
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null && xdConfig.getRegionType() == RegionType.CN) {
            ADConfig adConfig = xdConfig.adConfig;
            if (adConfig != null) {
                ADConfig.TTConfig ttConfig = adConfig.ttConfig;
                if (ttConfig != null && ttConfig.isEnable()) {
                    return true;
                }
                ADConfig.GDTConfig gdtConfig = adConfig.gdtConfig;
                if (gdtConfig != null && !TextUtils.isEmpty(gdtConfig.userActionSetID)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Guards checkNeedReportEvents so only one check runs at a time; it is set by compareAndSet
     * and cleared by that method's result callbacks.
     */
    private static final AtomicBoolean isCheckingReportLoading = new AtomicBoolean(false);

    /**
     * Sends the user id ("" with no user), XDConfig.clientId and the TapSdk client id. The
     * Observable is returned to checkNeedReportEvents' flatMap, which subscribes to it as part of
     * its chain.
     */
    private static Observable<ADReportCompleteResult> reportEventComplete() {
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        String userId = "";
        if (user != null) {
            userId = user.getId();
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        String uniqueClientId = null;
        String clientId = null;
        if (xdConfig != null) {
            uniqueClientId = xdConfig.clientId;
            TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
            if (tapSdkConfig != null) {
                clientId = tapSdkConfig.getClientId();
            }
        }
        return Api.getInstance().getDBApiService().reportEventComplete(new ADReportCompleteParams(userId, uniqueClientId, clientId));
    }
}
