/*
 * Collects the SDK's common request parameters and applies them to outgoing requests.
 * initAfterAgreementAgreed builds an ArgumentsLoader once from device, app and identity data.
 * buildNewRequestUrl then merges the loader's map with language, SDK, app, region and game-phase
 * query parameters, and buildNewRequestUrlString wraps it for raw URL strings.
 * getRequestAuthorizationHeaderString separately signs a URL with the current user's access token
 * through SignHelper. Until the loader exists, requests get no loader parameters but still receive
 * the other query parameters.
 */
package com.xd.sdk.common.net;

import okhttp3.HttpUrl;
import okhttp3.Request;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.global.GlobalUserStore;
import com.xd.sdk.common.net.client.ArgumentsLoader;
import com.xd.sdk.common.net.rest.SignHelper;
import com.xd.sdk.common.tracker.ads.ADsSdkHelper;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.sdk.common.utils.OldSdkGuestIDHelper;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.utils.XDConfigManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.DeviceUtils;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.GoogleAdsIdUtils;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.Locale;
import java.util.Map;

public class CommonParameterManager {
    private static volatile CommonParameterManager sInstance;

    /**
     * Null until initAfterAgreementAgreed runs, then set once and never replaced, so the device
     * and identity values it captured stay fixed for the process.
     */
    private ArgumentsLoader argumentsLoader;

    private CommonParameterManager() {
    }

    @NonNull
    private ArgumentsLoader buildCommonParameter() {
        String channel = ADsSdkHelper.getChannelName(LifeUtil.getApp());
        String guestID = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        // For the CN region the device ID prefers the GUID helper's UID, then a non-empty old
        // guest ID, and otherwise keeps the session guest ID; for example an empty UID with old ID
        // "g1" yields "g1".
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String uid = GUIDHelper.INSTANCE.getUID();
            if (TextUtils.isEmpty(uid)) {
                uid = OldSdkGuestIDHelper.getOldGuestID();
                if (!TextUtils.isEmpty(uid)) {
                    guestID = uid;
                }
            } else {
                guestID = uid;
            }
        }
        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();
        Application app = LifeUtil.getApp();
        // The ads ID and timestamp callbacks are evaluated whenever the loader invokes them, while
        // every other value below is read once, here.
        final ArgumentsLoader arguments = builder
                .argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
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
                .location(DeviceUtils.getCountry(LifeUtil.getApp()))
                .did(guestID)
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
                .setMccNc(DeviceUtils.getMobileNetworkCode(app))
                .build();
        return arguments;
    }

    public static CommonParameterManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonParameterManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonParameterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Yields the encoded path plus "?query" when a query exists, for example "/v1/user?id=5", or
     * just "/v1/user" without one; this is the string signed for the authorization header.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + '?' + query) : path;
    }

    public HttpUrl buildNewRequestUrl(Request request, long timestamp) {
        try {
            HttpUrl.Builder newRequestUrlBuilder = request.url().newBuilder();
            ArgumentsLoader arguments = getArgumentsLoader();
            if (arguments != null) {
                //添加 公参
                Map<String, String> queryParamMap = arguments.convertToHeadMap(timestamp);
                // addQueryParameter appends, so a key already in the URL ends up twice, while the
                // setQueryParameter calls below replace any existing value for their key.
                for (Map.Entry<String, String> entry : queryParamMap.entrySet()) {
                    newRequestUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // On Android N and later the first entry of the user's locale list is used, and the
            // value joins language and country with an underscore, such as "en_US", or "en_" when
            // the locale has no country.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? LocaleList.getDefault().get(0)
                    : Locale.getDefault();
            newRequestUrlBuilder.setQueryParameter("lang", locale.getLanguage() + '_' + locale.getCountry());
            //sdk内部的语言
            newRequestUrlBuilder.setQueryParameter("sdkLang", Res.INSTANCE.getLang());
            newRequestUrlBuilder.setQueryParameter("sdkVer", "7.7.3");
            newRequestUrlBuilder.setQueryParameter("sdkVerCode", String.valueOf(7070300));
            // appId and clientId are added only when a config exists and the value is non-empty.
            final XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            String appId = xdConfig != null ? xdConfig.appId : null;
            if (!TextUtils.isEmpty(appId)) {
                newRequestUrlBuilder.setQueryParameter("appId", appId);
            }
            String clientId = xdConfig != null ? xdConfig.clientId : null;
            if (!TextUtils.isEmpty(clientId)) {
                newRequestUrlBuilder.setQueryParameter("clientId", clientId);
            }
            String countryCode = EnvHelper.getTargetCountryOrRegion();
            if (!TextUtils.isEmpty(countryCode)) {
                newRequestUrlBuilder.setQueryParameter("countryCode", countryCode);
            }
            // Only the CN region sets this parameter; other regions add no region parameter.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                newRequestUrlBuilder.setQueryParameter("region", "CN");
            }
            String gamePhase = XDConfigManager.getInstance().getInitGamePhase();
            if (!TextUtils.isEmpty(gamePhase)) {
                newRequestUrlBuilder.setQueryParameter("gamePhase", gamePhase);
            }
            return newRequestUrlBuilder.build();
        } catch (Exception e) {
            // Any failure while building falls back to the request's original URL, so callers
            // still get a URL, just without the added parameters.
            XDLogger.e("buildNewRequestUrl error: " + e.getMessage());
            return request.url();
        }
    }

    public String buildNewRequestUrlString(String originUrl, long timestamp) {
        try {
            // A string that OkHttp cannot parse is returned unchanged, as is the input when any
            // exception occurs.
            HttpUrl httpUrl = HttpUrl.parse(originUrl);
            if (httpUrl != null) {
                Request newRequest = new Request.Builder().url(httpUrl).build();
                return buildNewRequestUrl(newRequest, timestamp).uri().toString();
            }
        } catch (Exception e) {
            XDLogger.e("buildNewRequestUrlString error: " + e.getMessage());
        }
        return originUrl;
    }

    /**
     * Returns null, with a warning, before initAfterAgreementAgreed has run; buildNewRequestUrl
     * copes by skipping the loader parameters.
     */
    public ArgumentsLoader getArgumentsLoader() {
        if (argumentsLoader == null) {
            XDLogger.w("argumentsLoader is null, please call initAfterAgreedAgreement() method first.");
        }
        return argumentsLoader;
    }

    /**
     * Returns an empty string when no access token is set, when the URL does not parse, or when
     * signing throws IllegalArgumentException.
     */
    public String getRequestAuthorizationHeaderString(String originUrl, String httpMethod, long timestamp) {
        try {
            if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                XDAccessToken mToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
                if (mToken != null) {
                    HttpUrl httpUrl = HttpUrl.parse(originUrl);
                    if (httpUrl != null) {
                        Log.d("HttpEventListener", httpUrl.host() + ',' + httpUrl.port());
                        // Signs the method, the path with its query, the host, the port (OkHttp's
                        // default for the scheme when none is given, such as 443 for https), the
                        // token's kid and MAC key, and the caller's timestamp.
                        return SignHelper.createToken(
                                httpMethod,
                                requestPath(httpUrl),
                                httpUrl.host(), httpUrl.port(),
                                mToken.getKid(), mToken.getMacKey(),
                                timestamp
                        );
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            XDLogger.e(e.getMessage());
        }
        return "";
    }

    /**
     * Only the first call builds the loader, so identity values that change afterwards, such as a
     * new guest ID, are not picked up by later calls.
     */
    public void initAfterAgreementAgreed() {
        if (argumentsLoader == null) {
            argumentsLoader = buildCommonParameter();
        }
    }
}
