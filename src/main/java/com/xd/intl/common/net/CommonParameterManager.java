/*
 * Adds the shared request parameters to API URLs and produces the signed Authorization header
 * value. A lazily created singleton holds an ArgumentsLoader, which is built only when
 * initAfterAgreementAgreed is called. Until then, buildNewRequestUrl adds only the locale, SDK,
 * app, client, country and region parameters. The loader reads channel, device IDs and device
 * details once, at build time, while the ads ID and timestamp come from callback methods. Both URL
 * builders return the unchanged URL when something fails.
 */
package com.xd.intl.common.net;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.OldSdkGuestIDHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class CommonParameterManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile CommonParameterManager sInstance;

    /**
     * Null until initAfterAgreementAgreed runs, and kept for the life of the singleton after that.
     */
    private ArgumentsLoader argumentsLoader;

    private CommonParameterManager() {
    }

    @NonNull
    private ArgumentsLoader buildCommonParameter() {
        // Takes the channel from the ads SDK first. If that is empty it uses the TapDB channel
        // from the config, and if any link in the config chain is null it uses "".
        String channel = ADsSdkHelper.getChannelName(LifeUtil.getApp());
        if (TextUtils.isEmpty(channel)) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig != null) {
                TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                if (tapSdkConfig != null) {
                    TapDBConfig tapDBConfig = tapSdkConfig.tapDBConfig;
                    if (tapDBConfig != null) {
                        channel = tapDBConfig.channel;
                    } else {
                        channel = "";
                    }
                } else {
                    channel = "";
                }
            } else {
                channel = "";
            }
        }
        // 中国区：优先使用 GUID，其次使用旧版 SDK 游客 ID，否则使用当前会话的游客 ID
        String originId = CurrentSessionDataManager.getInstance().getGuestUniqueID();

        // Outside the CN region the current session's guest ID is kept as the device ID.
        boolean isRegionTypeCN = XDConfigManager.getInstance().isRegionTypeCN();
        if (isRegionTypeCN) {
            String bid = GUIDHelper.INSTANCE.getUID();
            if (TextUtils.isEmpty(bid)) {
                String oldSdkGuid = OldSdkGuestIDHelper.getOldGuestID();
                if (!TextUtils.isEmpty(oldSdkGuid)) {
                    originId = oldSdkGuid;
                }
            } else {
                originId = bid;
            }
        }

        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();

        Application app = LifeUtil.getApp();
        // The ads ID and the time are supplied through methods rather than fixed values.
        // Everything else in the chain is read once, here.
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
                    @Override
                    public String getGoogleAdsId() {
                        return GoogleAdsIdUtils.getGoogleAdsIdSync();
                    }

                    @Override
                    public long getTimestamp() {
                        return System.currentTimeMillis();
                    }
                })
                .channel(channel)
                .appVersionNum(DeviceUtils.getPackageVersionCode(LifeUtil.getApp()))
                .appVersionName(DeviceUtils.getPackageVersion(LifeUtil.getApp()))
                .location(DeviceUtils.getCountry(LifeUtil.getApp())) // 地区信息
                .did(originId)
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(LifeUtil.getApp()))
                .resolution(DeviceUtils.getScreenResolution(LifeUtil.getApp()))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(LifeUtil.getApp().getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(LifeUtil.getApp()))
                .setMnn(DeviceUtils.getCarrier(app))
                .setMccNc(DeviceUtils.getMobileNetworkCode(app));

        return builder.build();
    }

    public static CommonParameterManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (sInstance == null) {
            synchronized (CommonParameterManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonParameterManager();
                }
            }
        }
        return sInstance;
    }

    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + '?' + query) : path;
    }

    public HttpUrl buildNewRequestUrl(Request request, long timeStamp) {
        try {
            HttpUrl.Builder newBuilder = request.url().newBuilder();

            // 公共参数作为url的query 拼到url上
            ArgumentsLoader argumentsLoader = getArgumentsLoader();
            if (argumentsLoader != null) {
                // addQueryParameter appends, so a key already present in the URL appears twice.
                // The setQueryParameter calls below replace any existing value instead.
                Map<String, String> map = argumentsLoader.convertToHeadMap(timeStamp);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    newBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Locale locale;
            // On API 24 and above the first entry of the user's locale list is used; older
            // releases fall back to the default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            // Yields values like "en_US"; a locale without a country gives "en_".
            newBuilder.setQueryParameter("lang", locale.getLanguage() + "_" + locale.getCountry())
                    .setQueryParameter("sdkLang", Res.INSTANCE.getLang())
                    .setQueryParameter("sdkVer", "6.26.1")
                    .setQueryParameter("sdkVerCode", String.valueOf(6026010));

            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            // appId and clientId are added only when the config exists and the value is non-empty.
            String appId = xdConfig != null ? xdConfig.appId : null;
            if (!TextUtils.isEmpty(appId)) {
                newBuilder.setQueryParameter("appId", appId);
            }
            String clientId = xdConfig != null ? xdConfig.clientId : null;
            if (!TextUtils.isEmpty(clientId)) {
                newBuilder.setQueryParameter("clientId", clientId);
            }
            String countryCode = EnvHelper.getTargetCountryOrRegion();
            if (!TextUtils.isEmpty(countryCode)) {
                newBuilder.setQueryParameter("countryCode", countryCode);
            }

            // 国内渠道添加region参数
            boolean regionTypeCN = XDConfigManager.getInstance().isRegionTypeCN();
            // Only CN-region builds get region=CN; other builds send no region parameter.
            if (regionTypeCN) {
                newBuilder.setQueryParameter("region","CN");
            }

            return newBuilder.build();
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrl error: " + e.getMessage());
            return request.url();
        }
    }

    public String buildNewRequestUrlString(String requestUrl, long timeStamp) {
        try {
            // An unparseable string makes the method return the input unchanged.
            HttpUrl originHttpUrl = HttpUrl.parse(requestUrl);
            if (originHttpUrl != null) {
                // Wrapped in a bare Request only because buildNewRequestUrl takes a Request.
                Request originRequest = new Request.Builder().url(originHttpUrl).build();
                HttpUrl httpUrl = buildNewRequestUrl(originRequest, timeStamp);
                return httpUrl.uri().toString();
            }
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrlString error: " + e.getMessage());
        }
        return requestUrl;
    }

    public ArgumentsLoader getArgumentsLoader() {
        if (argumentsLoader == null) {
            // Only warns; callers get null and must skip the common parameters.
            XDLogger.w("argumentsLoader is null, please call initAfterAgreedAgreement() method first.");
        }
        return argumentsLoader;
    }

    public String getRequestAuthorizationHeaderString(
            String requestUrl,
            String reqMethod,
            long timeStamp) {
        // Stays empty when there is no token, the URL cannot be parsed, or signing throws
        // IllegalArgumentException.
        String httpHeaderValue = "";
        try {
            GlobalUserStore globalUserStore = GlobalUserStore.INSTANCE;
            XDAccessToken accessToken = globalUserStore.getCurrentAccessToken();
            if (accessToken == null) {
                return httpHeaderValue;
            }
            XDAccessToken currentAccessToken = globalUserStore.getCurrentAccessToken();
            if (currentAccessToken == null) {
                return httpHeaderValue;
            }

            HttpUrl originHttpUrl = HttpUrl.parse(requestUrl);
            if (originHttpUrl != null) {
                Log.d("HttpEventListener", originHttpUrl.host() + "," + originHttpUrl.port());
                // The token signs the method, the encoded path with its query, host, port and
                // timestamp, using the token's key ID and MAC key. The same timestamp must be the
                // one sent with the request.
                httpHeaderValue = SignHelper.createToken(
                        reqMethod,
                        requestPath(originHttpUrl),
                        originHttpUrl.host(),
                        originHttpUrl.port(),
                        currentAccessToken.getKid(),
                        currentAccessToken.getMacKey(),
                        timeStamp
                );
            }
        } catch (IllegalArgumentException e) {
            XDLogger.e(e.getMessage());
        }
        return httpHeaderValue;
    }

    public void initAfterAgreementAgreed() {
        // A second call keeps the first loader, so device details stay as they were on the first
        // call.
        if (argumentsLoader == null) {
            argumentsLoader = buildCommonParameter();
        }
    }
}
