/*
 * Holds process-wide SDK configuration in a lazily created singleton. The base config is parsed
 * from a JSON assets file and then overlaid with a server config fetched over the network, or with
 * the locally cached copy when the fetch fails. init must run first: it parses the assets file,
 * stores the channel, package type and game phase from InitParams, and starts the fetch, whose
 * listener fires on the main thread after either outcome. updateXDConfigByServerConfig is the
 * single merge point, copying server values into the base config and into this manager's own
 * fields, which the getters return. getXdConfig rebuilds the base config from assets plus cache if
 * nothing has set it yet.
 */
package com.xd.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.base.NetRespObserver;
import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.common.base.XDGError;
import com.xd.sdk.common.callback.OnNetReqResultListener;
import com.xd.sdk.common.config.TDSConfig;
import com.xd.sdk.common.config.XDGServerConfig;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.common.entities.AntiConfig;
import com.xd.sdk.common.entities.PaymentMethodConfig;
import com.xd.sdk.common.net.Api;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XDConfigManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile XDConfigManager instance = null;
    /**
     * Filled in place and never reassigned, so the list returned by getPaymentMethodConfigs is
     * always this same object and reflects later merges; entries are kept in descending weight
     * order.
     */
    private final List<PaymentMethodConfig> paymentMethodConfigs = new ArrayList<>();
    /**
     * Like paymentMethodConfigs, this list is replaced in place so callers holding the returned
     * list see updates.
     */
    private final List<TDSConfig.BindEntriesConfig> bindEntriesConfig = new ArrayList<>();
    /**
     * Starts as an empty AntiConfig and is only replaced by a non-null server value, so
     * getAntiConfig never returns null.
     */
    @NonNull
    private AntiConfig antiConfig = new AntiConfig();
    /**
     * Base config parsed from assets; null until init or getXdConfig runs, and mutated by each
     * server merge.
     */
    private XDConfig xdConfig;
    private String initChannel;
    private String initGamePhase;
    private PackageType initPackageType;

    private boolean disableWebPreload;

    private boolean isXD;

    /**
     * Defaults kept when the server sends an empty key, a non-positive timeout or an empty cert.
     */
    private String themisOAIDKey = "device_id4";
    private long themisTimeout = 5000;
    private String oAIDCert = null;

    private boolean isOfferPersonalized = false;

    private XDConfigManager() {
    }

    /**
     * Requests the server config on an IO thread and delivers the result on the main thread. Both
     * callbacks end with listener.onConfigLoaded, so initialization continues even offline. On
     * failure the cached config is merged instead; on success a non-null result is merged and then
     * cached for the next failure or for getXdConfig.
     */
    private void fetchServerConfig(final IConfigLoadedListener listener) {
        Api.getInstance()
                .getCommonApiService()
                .fetchTDSCoreConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGServerConfig>() {
                    @Override
                    public void onFailure(int requestCode, @NonNull XDGError error) {
                        XDGServerConfig serverConfig = LocalCacheManager.getServerConfigCache();
                        updateXDConfigByServerConfig(serverConfig);
                        listener.onConfigLoaded();
                    }

                    @Override
                    public void onSuccess(XDGServerConfig data) {
                        // A null payload merges nothing and leaves the previous cache untouched,
                        // but the listener is still signalled.
                        if (data != null) {
                            updateXDConfigByServerConfig(data);
                            LocalCacheManager.saveServerConfig(data);
                        }
                        listener.onConfigLoaded();
                    }
                }));
    }

    /**
     * The unsynchronized check keeps the common path lock-free, and the second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static XDConfigManager getInstance() {
        if (instance == null) {
            synchronized (XDConfigManager.class) {
                if (instance == null) {
                    instance = new XDConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null argument or null getConfigs skips the merge but still runs the whitelist fallback at
     * the end. appId, serverRegion and the boolean flags are overwritten on every merge, while
     * URLs, whitelist, themis key, timeout and OAID cert only replace current values when the
     * server sends a non-empty or positive one.
     */
    private void updateXDConfigByServerConfig(final XDGServerConfig xdgServerConfig) {
        if (xdgServerConfig != null) {
            TDSConfig tdsCoreConfig = xdgServerConfig.getConfigs();
            if (tdsCoreConfig != null) {
                // Skipped when no base config is loaded; the manager's own fields below are still
                // updated.
                if (xdConfig != null) {
                    xdConfig.appId = tdsCoreConfig.appId;
                    xdConfig.serverRegion = tdsCoreConfig.region;
                    if (!TextUtils.isEmpty(tdsCoreConfig.reportUrl)) {
                        xdConfig.reportUrl = tdsCoreConfig.reportUrl;
                    }
                    if (!TextUtils.isEmpty(tdsCoreConfig.logoutUrl)) {
                        xdConfig.logoutUrl = tdsCoreConfig.logoutUrl;
                    }
                    if (!TextUtils.isEmpty(tdsCoreConfig.webPayUrl)) {
                        xdConfig.webPayUrl = tdsCoreConfig.webPayUrl;
                    }
                    xdConfig.enableTapPostAuth = tdsCoreConfig.enableTapPostAuth;
                    xdConfig.enableDouYinCPS = tdsCoreConfig.enableDouYinCPS;
                    xdConfig.enableDouYinCPSReport = tdsCoreConfig.enableDouYinCPSReport;
                    if (tdsCoreConfig.webWhiteList != null && !tdsCoreConfig.webWhiteList.isEmpty()) {
                        xdConfig.webWhiteList = tdsCoreConfig.webWhiteList;
                    }
                }
                List<PaymentMethodConfig> paymentMethodConfigs = tdsCoreConfig.paymentMethodConfigs;
                if (paymentMethodConfigs != null) {
                    //Sort by weight
                    if (paymentMethodConfigs.size() > 1) {
                        // Sorts the server's own list before copying it. Comparing o2 to o1 puts
                        // higher weights first, so weights 1, 5, 3 become 5, 3, 1.
                        Collections.sort(paymentMethodConfigs, new Comparator<PaymentMethodConfig>() {
                            @Override
                            public int compare(PaymentMethodConfig o1, PaymentMethodConfig o2) {
                                return Integer.compare(o2.getWeight(), o1.getWeight());
                            }
                        });
                    }
                    // A null list from the server keeps the previous entries, while an empty list
                    // clears them.
                    this.paymentMethodConfigs.clear();
                    this.paymentMethodConfigs.addAll(paymentMethodConfigs);
                }
                if (tdsCoreConfig.bindEntriesConfig != null) {
                    bindEntriesConfig.clear();
                    bindEntriesConfig.addAll(tdsCoreConfig.bindEntriesConfig);
                }
                // Unlike the string settings, isXD, disableWebPreload and isOfferPersonalized take
                // the server value unconditionally.
                isXD = tdsCoreConfig.isXD;
                AntiConfig antiCfg = tdsCoreConfig.antiConfig;
                if (antiCfg != null) {
                    antiConfig = antiCfg;
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("AntiConfig: " + antiConfig);
                    }
                }
                disableWebPreload = tdsCoreConfig.disableWebPreload;
                if (!TextUtils.isEmpty(tdsCoreConfig.themisOAIDKey)) {
                    themisOAIDKey = tdsCoreConfig.themisOAIDKey;
                }
                // A zero or negative timeout keeps the 5000 default or the last positive value
                // received.
                if (tdsCoreConfig.themisTimeOut > 0) {
                    themisTimeout = tdsCoreConfig.themisTimeOut;
                }
                if (!TextUtils.isEmpty(tdsCoreConfig.oAIDCert)) {
                    oAIDCert = tdsCoreConfig.oAIDCert;
                }
                isOfferPersonalized = tdsCoreConfig.isOfferPersonalized;
            }
        }

        // Runs even without a server config, so a loaded base config ends with a non-null
        // whitelist. A list from assets or the server is kept; only a missing one gets these two
        // default domains.
        if (xdConfig != null && xdConfig.webWhiteList == null) {
            List<String> webWhiteList = new ArrayList<>(2);
            webWhiteList.add("xd.cn");
            webWhiteList.add("xd.com");
            xdConfig.webWhiteList = webWhiteList;
        }
    }

    public boolean IsOfferPersonalized() {
        return isOfferPersonalized;
    }

    @NonNull
    public AntiConfig getAntiConfig() {
        return antiConfig;
    }

    @NonNull
    public List<TDSConfig.BindEntriesConfig> getBindEntriesConfig() {
        return bindEntriesConfig;
    }

    /**
     * Returns the first non-empty value among the environment's target country or region, the base
     * config's serverRegion, and then "CN" for the CN region type or "DF" otherwise. For example,
     * with no target, an empty serverRegion and a non-CN region type, it returns "DF".
     */
    public String getCountryOrRegion() {
        String regionOrCountry = EnvHelper.getTargetCountryOrRegion();

        if (TextUtils.isEmpty(regionOrCountry)) {
            regionOrCountry = getXdConfig().serverRegion;
        }

        if (TextUtils.isEmpty(regionOrCountry)) {
            if (isRegionTypeCN()) {
                regionOrCountry = "CN";
            } else {
                regionOrCountry = "DF";
            }
        }
        return regionOrCountry;
    }

    /**
     * Stores an empty string in place of null, so later calls skip the check.
     */
    @NonNull
    public String getInitChannel() {
        if (TextUtils.isEmpty(initChannel)) {
            initChannel = "";
        }
        return initChannel;
    }

    @NonNull
    public String getInitGamePhase() {
        if (TextUtils.isEmpty(initGamePhase)) {
            initGamePhase = "";
        }
        return initGamePhase;
    }

    /**
     * Falls back to PackageType.Normal before init, or when InitParams supplied no package type.
     */
    @NonNull
    public PackageType getInitPackageType() {
        if (initPackageType == null) {
            return PackageType.Normal;
        } else {
            return initPackageType;
        }
    }

    public String getOAIDCert() {
        return oAIDCert;
    }

    @NonNull
    public List<PaymentMethodConfig> getPaymentMethodConfigs() {
        return paymentMethodConfigs;
    }

    public RegionType getRegionType() {
        return getXdConfig().getRegionType();
    }

    @NonNull
    public String getThemisOAIDKey() {
        return themisOAIDKey;
    }

    public long getThemisTimeout() {
        return themisTimeout;
    }

    /**
     * Picks one of two fixed preload pages by region type; isRegionTypeCN treats a missing config
     * as CN.
     */
    @NonNull
    public String getWebPreloadUrl() {
        if (isRegionTypeCN()) {
            return "https://poster.xd.cn/r/versions.html";
        }

        return "https://poster.xd.com/r/versions.html";
    }

    public String getXDClientId() {
        return getXdConfig().clientId;
    }

    /**
     * Lazy fallback for callers that run before init: parses the assets config through the
     * application context, then overlays whatever server config is cached.
     */
    public XDConfig getXdConfig() {
        if (xdConfig == null) {
            xdConfig = GsonUtils.json2Obj(FileUtils.getJsonFromAssetsFile(LifeUtil.getApp(), EnvHelper.getConfigFileName()), XDConfig.class);
            updateXDConfigByServerConfig(LocalCacheManager.getServerConfigCache());
        }
        return xdConfig;
    }

    /**
     * Replaces any config that getXdConfig built lazily with a fresh parse of the assets file.
     * Server values are applied again only when the fetch or its cached fallback completes, so
     * onConfigLoaded marks the point at which the merged config is ready.
     */
    public void init(Context context, InitParams initParams, final IConfigLoadedListener listener) {
        xdConfig = GsonUtils.json2Obj(FileUtils.getJsonFromAssetsFile(context, EnvHelper.getConfigFileName()), XDConfig.class);
        initChannel = initParams.getChannelName();
        initPackageType = initParams.getPackageType();
        initGamePhase = initParams.getGamePhase();
        fetchServerConfig(listener);
    }

    public boolean isDisableWebPreload() {
        return disableWebPreload;
    }

    /**
     * Returns true when no config could be loaded, so callers default to CN behavior.
     */
    public boolean isRegionTypeCN() {
        XDConfig xdConfig = getXdConfig();
        if (xdConfig != null) {
            return xdConfig.getRegionType() == RegionType.CN;
        }
        return true;
    }

    public boolean isXD() {
        return isXD;
    }

    /**
     * Called once per fetchServerConfig, on the main thread, whether the request succeeded or
     * failed.
     */
    public interface IConfigLoadedListener {
        void onConfigLoaded();
    }
}
