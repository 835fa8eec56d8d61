/*
 * Connects the game to the XDADs advertising SDK and, for purchase and catch-up reporting, checks
 * with server endpoints reached through Api. checkADConfigEnable gates the reporting methods: it
 * requires the CN region and at least one TT or GDT identifier. checkNeedReportEvents fetches
 * events the server wants reported again, logs each one to XDADs, tells the server they were
 * reported and may schedule itself to run again; an AtomicBoolean keeps only one such round
 * running. Login reporting keeps a comma-separated list of seen user ids in the SP store named by
 * SP_NAME_UNIQUE_ID, and uses it to decide when to also report a registration. Most XDADs calls
 * are wrapped in catch blocks that log and continue.
 */
package com.xd.intl.common.tracker.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.ADNeedReportEventData;
import com.xd.intl.common.bean.ADReportCompleteParams;
import com.xd.intl.common.bean.ADReportCompleteResult;
import com.xd.intl.common.bean.ADReportEvent;
import com.xd.intl.common.bean.CheckADReportStatus;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDGBHelper;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运广告数据上报辅助类
 */
public final class ADsSdkHelper {

    private static final String TAG = "ADsSdkHelper";

    /**
     * 用于存储设备uniqueID过程有关的SharePreference的名称
     */
    private static final String SP_NAME_UNIQUE_ID = "uniqueId";

    private static final String ADS_TYPE_GDT = "GDT";

    private static final String ADS_TYPE_TT = "TT";

    /**
     * appResume
     */
    public static final int EVENT_ON_RESUME = 25;

    /**
     * appPause
     */
    public static final int EVENT_ON_PAUSE = 26;

    /**
     * True while a checkNeedReportEvents round is running. It is cleared only in the final success
     * or failure callback, so a call made while it is true does nothing.
     */
    private static final AtomicBoolean isCheckingReportLoading = new AtomicBoolean(false);

    private ADsSdkHelper() {
    }

    /**
     * check ADS config is valid
     * @return true if region is CN and a TT or GDT config is set
     */
    private static boolean checkADConfigEnable() {
        // Returns false for a missing config, a non-CN region or no adConfig. It also returns
        // false when neither a TT appID nor a GDT userActionSetID is non-empty; a CN config with
        // only gdtConfig.userActionSetID set returns true.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig == null || xdConfig.getRegionType() != RegionType.CN ||
                xdConfig.adConfig == null ||
                ((xdConfig.adConfig.ttConfig == null || TextUtils.isEmpty(xdConfig.adConfig.ttConfig.appID)) &&
                        (xdConfig.adConfig.gdtConfig == null || TextUtils.isEmpty(xdConfig.adConfig.gdtConfig.userActionSetID)))) {
            return false;
        }

        return true;
    }

    // 查询服务端需要补报的终局事件并上报，完成后通知服务端
    public static void checkNeedReportEvents() {
        if (!checkADConfigEnable()) {
            XDLogger.w("ADs SDK checkNeedReportEvents error: ADs SDK config is not enable, can be ignored if not use.");
            return;
        }

        // compareAndSet lets only one caller start a round; concurrent or repeated calls return at
        // once until the flag is reset.
        if (isCheckingReportLoading.compareAndSet(false, true)) {
            // With no logged-in user the server is queried with an empty user id, and a missing
            // tap SDK section sends a null analysis client id.
            String tdUserId = "";
            XDGUser xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (xdUser != null) {
                tdUserId = xdUser.getId();
            }
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            String xdAnalysisClientId = null;
            if (xdConfig != null && xdConfig.tapSdkConfig != null) {
                xdAnalysisClientId = xdConfig.tapSdkConfig.clientId;
            }
            Api.getInstance().getDBApiService().getNeedReportEvents(tdUserId, xdAnalysisClientId)
                    .flatMap(new Function<ADNeedReportEventData, ObservableSource<ADReportCompleteResult>>() {
                        @Override
                        public ObservableSource<ADReportCompleteResult> apply(ADNeedReportEventData eventData) {
                            if (eventData != null) {
                                // A positive interval schedules another checkNeedReportEvents that
                                // many seconds later on the main thread. That call starts a new
                                // round only if the current one has reset the flag by then. An
                                // interval of 60 checks again a minute later, and this repeats
                                // while the server keeps returning a positive interval.
                                if (eventData.getInterval() > 0) {
                                    Single.timer(eventData.getInterval(), TimeUnit.SECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new SingleObserver<Long>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onSuccess(Long aLong) {
                                                    ADsSdkHelper.checkNeedReportEvents();
                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                }
                                            });
                                }

                                // Events with an empty name are skipped. Each parameter entry is
                                // copied into the JSON object, and an entry that JSONObject
                                // rejects is dropped without affecting the others.
                                List<ADReportEvent> eventList = eventData.getEvents();
                                if (eventList != null && !eventList.isEmpty()) {
                                    for (ADReportEvent adEvent : eventList) {
                                        String eventName = adEvent.getEventName();
                                        if (!TextUtils.isEmpty(eventName)) {
                                            JSONObject paramsJsonObj = new JSONObject();
                                            Map<String, Object> paramsMap = adEvent.getParamsMap();
                                            if (paramsMap != null && !paramsMap.isEmpty()) {
                                                for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                                                    try {
                                                        paramsJsonObj.put(entry.getKey(), entry.getValue());
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            }
                                            try {
                                                XDADs.logCustomAction(eventName, paramsJsonObj.toString());
                                            } catch (Throwable e) {
                                                XDLogger.w("ADs SDK logNeedReportEvents error: " + e.getMessage());
                                            }
                                        } else {
                                            XDLogger.w("ADs SDK logNeedReportEvents ignore: eventName is empty");
                                        }
                                    }
                                    // The completion request is sent only after every event in a
                                    // non-empty list has been passed to XDADs, even if some of
                                    // those calls failed.
                                    return reportEventComplete();
                                }
                            }
                            // A null response or an empty event list ends the chain with this
                            // error instead of calling the completion endpoint.
                            return Observable.error(new XDGError(1028, "need report events is null or empty, ignore it."));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<ADReportCompleteResult>() {
                        @Override
                        public void onSuccess(ADReportCompleteResult adReportCompleteResult) {
                            XDLogger.i("ADs SDK reportEventComplete success: " + adReportCompleteResult.toString());
                            // Both callbacks reset the flag so the next checkNeedReportEvents can
                            // start a round.
                            isCheckingReportLoading.set(false);
                        }

                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            XDLogger.w("ADs SDK checkNeedReportEvents error: " + error.getMessage());
                            isCheckingReportLoading.set(false);
                        }
                    }));
        }
    }

    /**
     * 获取渠道号
     */
    public static String getChannelName(Context context) {
        // Returns null when the SDK call throws, so callers must handle a null channel.
        String channelName = null;
        try {
            channelName = XDADs.getChannelName(context);
        } catch (Throwable t) {
            XDLogger.w("ADs SDK getChannelName error: " + t.getMessage() + ", can be ignored if not use.");
        }
        return channelName;
    }

    /**
     * 获取调试分析Id
     */
    public static String getClickId(Context context) {
        // Unlike getChannelName, this falls back to an empty string when the SDK call throws.
        String clickId = "";
        try {
            clickId = XDADs.getClickId(context);
        } catch (Throwable t) {
            XDLogger.w("ADs SDK getClickId error: " + t.getMessage() + ", can be ignored if not use.");
        }
        return clickId;
    }

    /**
     * 初始化SDK
     */
    public static void initADsSDK(Context context) {
        // Unlike the reporting methods, this does not check the region. It passes whichever TT and
        // GDT settings are present, so with neither, the SDK receives an empty JSON object. A JSON
        // error is logged as an error and any other failure only as a warning.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig == null) {
            return;
        }
        if (xdConfig.adConfig == null) {
            XDLogger.w("init ADs SDK error, adConfig in XDConfig.json file is null, can be ignored if not use.");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (xdConfig.adConfig.ttConfig != null) {
                json.put("appID", xdConfig.adConfig.ttConfig.appID);
                json.put("appName", xdConfig.adConfig.ttConfig.appName);
            }
            if (xdConfig.adConfig.gdtConfig != null) {
                json.put("userActionSetID", xdConfig.adConfig.gdtConfig.userActionSetID);
                json.put("appSecretKey", xdConfig.adConfig.gdtConfig.appSecretKey);
            }

            XDADs.init(context, json);
        } catch (JSONException e) {
            XDLogger.e("init ADs SDK error: " + e);
        } catch (Throwable t) {
            XDLogger.w("init ADs SDK error: " + t + ",can be ignored if not use.");
        }
    }

    /**
     * Asks the server whether a "charge" event should be reported for the current user and
     * analysis client id. Only if it should, the bean is serialized with Gson and logged to XDADs
     * as a purchase. A server failure or a negative answer logs nothing to XDADs.
     */
    public static void logPurchaseEvent(ADsPurchaseBean adsPurchaseBean) {
        if (!checkADConfigEnable()) {
            XDLogger.w("ADs SDK logPurchaseEvent error: ADs SDK config is not enable, can be ignored if not use.");
            return;
        }

        String tdUserId = "";
        XDGUser xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdUser != null) {
            tdUserId = xdUser.getId();
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        String xdAnalysisClientId = null;
        if (xdConfig != null && xdConfig.tapSdkConfig != null) {
            xdAnalysisClientId = xdConfig.tapSdkConfig.clientId;
        }
        //        先询问server 是否需要上报
//        如果需要上报，则调用，否则，不调用
        Api.getInstance().getDBApiService().checkClientReportEvent(tdUserId, "charge", xdAnalysisClientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckADReportStatus>() {
                    @Override
                    public void onSuccess(CheckADReportStatus status) {
                        // A null status is treated the same as a negative answer.
                        if (status != null && status.getNeedReport()) {
                            try {
                                JSONObject object = new JSONObject(GsonUtils.obj2Json(adsPurchaseBean));
                                XDADs.logPredefinedAction(XDADsActionType.PURCHASE, object.toString());
                            } catch (JSONException e) {
                                XDLogger.w("ADs SDK logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        XDLogger.w("ADs SDK logPurchaseEvent error: " + error.getMessage());
                    }
                }));
    }

    /**
     * 通用预定义事件之 账号登录注册的上报方法，关联联运广告数据
     *
     * @param xdUserId   用户id，首次出现时额外上报注册事件
     * @param loginEvent 补充参数，表示登录关联，例如"game login"，下同
     */
    public static void logRegisterLoginEventWithUniqueID(String xdUserId, String loginEvent) {
        // The stored value is a comma-joined list of every user id seen on this device. With "a,b"
        // stored, xdUserId "c" turns it into "a,b,c" and counts as new, while "b" leaves it
        // unchanged and is not new. With nothing stored, the id itself is saved and counts as new.
        SP sp = SP.getSP(SP_NAME_UNIQUE_ID);
        String uniqueId = sp.getString("id", null);
        boolean isNew = false;
        if (uniqueId == null) {
            sp.putString("id", xdUserId);
            isNew = true;
        } else {
            // Matching is on whole entries after splitting, so "ab" does not count as seen when
            // "a,b" is stored.
            List<String> uniqueIds = Arrays.asList(uniqueId.split(","));
            if (!uniqueIds.contains(xdUserId)) {
                sp.putString("id", uniqueId + "," + xdUserId);
                isNew = true;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("method", loginEvent);
            json.put("isSuccess", true);
            // Registration is reported before login, and only the first time this device sees the
            // id; login and the unique-id report follow on every call.
            if (isNew) {
                XDADs.logPredefinedAction(XDADsActionType.REGISTER, json.toString());
                XDGBHelper.Companion.getInstance().onRegister(xdUserId);
            }
            XDADs.logPredefinedAction(XDADsActionType.LOGIN, json.toString());
            XDGBHelper.Companion.getInstance().onLogin(xdUserId);
            //补充上报xdUserId作为最新的唯一id
            JSONObject json2 = new JSONObject().put("userUniqueID", xdUserId);
            XDADs.logPredefinedAction(XDADsActionType.USER_UNIQUE_ID, json2.toString());
        } catch (JSONException e) {
            // The id list is updated before these calls, so if they fail the id still counts as
            // seen and a later call will not report registration again.
            XDLogger.e("ADs SDK logRegisterLoginEventWithUniqueID error: " + e.getMessage());
        } catch (Throwable t) {
            XDLogger.w("ADs SDK logRegisterLoginEventWithUniqueID error: " + t.getMessage() + ", can be ignored if not use.");
        }
    }

    /**
     * Builds the completion request from the current user (an empty id when there is none), the
     * app client id and the analysis client id, each null when its config is missing. The caller
     * subscribes to the returned Observable.
     */
    private static Observable<ADReportCompleteResult> reportEventComplete() {
        String tdUserId = "";
        XDGUser xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdUser != null) {
            tdUserId = xdUser.getId();
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        String xdClientId = null;
        String xdAnalysisClientId = null;
        if (xdConfig != null) {
            xdClientId = xdConfig.clientId;
            if (xdConfig.tapSdkConfig != null) {
                xdAnalysisClientId = xdConfig.tapSdkConfig.clientId;
            }
        }
        return Api.getInstance().getDBApiService()
                .reportEventComplete(new ADReportCompleteParams(tdUserId, xdClientId, xdAnalysisClientId));
    }

    /**
     * Any Throwable from the SDK is swallowed without logging.
     */
    public static void setLoggable(boolean enable) {
        try {
            XDADs.setDebuggable(enable);
        } catch (Throwable ignore) {

        }
    }
}
