/*
 * Holds the process-wide XDConfig and merges server-provided settings into it. init installs a
 * supplied or asset-loaded config, then fetches the server config on the io scheduler. On success
 * it applies and caches that config; on failure it applies the last cached copy; either way it
 * notifies the listener on the main thread. When init hasn't run, getXdConfig lazily loads the
 * asset config plus the cache, and the region getters read through it.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.net.Api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class XDConfigManager {

    private XDConfig xdConfig;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static XDConfigManager instance;

    private XDConfigManager() {

    }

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
     * The listener must be non-null, since both outcomes call it. A successful but null response
     * leaves the config unchanged and does not consult the cache.
     */
    private void fetchServerConfig(IConfigLoadedListener listener) {
        Api.getInstance().getCommonApiService().fetchTDSCoreConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGServerConfig>() {
                    @Override
                    public void onSuccess(XDGServerConfig data) {
                        if (data != null) {
                            updateXDConfigByServerConfig(data);
                            LocalCacheManager.saveServerConfig(data);
                        }
                        listener.onConfigLoaded();
                    }

                    @Override
                    public void onFailure(int errorCode, @NonNull XDGError error) {
                        // Falls back to the cached server config, so a network failure still
                        // applies the last known settings.
                        updateXDConfigByServerConfig(LocalCacheManager.getServerConfigCache());
                        listener.onConfigLoaded();
                    }
                }));
    }

    /**
     * appId, region, bind entries and feature flags are always overwritten, even with nulls, while
     * the URLs and the web whitelist change only when the server sends non-empty values. No field
     * is touched while xdConfig is null.
     */
    private void updateXDConfigByServerConfig(XDGServerConfig serverConfig) {
        if (serverConfig != null) {
            TDSConfig tdsServerCfg = serverConfig.getConfigs();
            if (tdsServerCfg != null && xdConfig != null) {
                xdConfig.appId = tdsServerCfg.appId;
                xdConfig.serverRegion = tdsServerCfg.region;
                if (!TextUtils.isEmpty(tdsServerCfg.reportUrl)) {
                    xdConfig.reportUrl = tdsServerCfg.reportUrl;
                }
                if (!TextUtils.isEmpty(tdsServerCfg.logoutUrl)) {
                    xdConfig.logoutUrl = tdsServerCfg.logoutUrl;
                }
                if (!TextUtils.isEmpty(tdsServerCfg.webPayUrl)) {
                    xdConfig.webPayUrl = tdsServerCfg.webPayUrl;
                }
                xdConfig.bindEntryList = tdsServerCfg.bindEntryList;
                xdConfig.bindEntriesConfig = tdsServerCfg.bindEntriesConfig;
                xdConfig.enableTapPostAuth = tdsServerCfg.enableTapPostAuth;
                xdConfig.enableDouYinCPS = tdsServerCfg.enableDouYinCPS;
                xdConfig.enableDouYinCPSReport = tdsServerCfg.enableDouYinCPSReport;
                if (tdsServerCfg.webWhiteList != null && !tdsServerCfg.webWhiteList.isEmpty()) {
                    xdConfig.webWhiteList = tdsServerCfg.webWhiteList;
                }
            }
        }
        // Installs a two-domain default whitelist whenever neither the local config nor the server
        // supplied one, including when serverConfig is null.
        if (xdConfig != null && xdConfig.webWhiteList == null) {
            List<String> domainList = new ArrayList<>(2);
            domainList.add("xd.cn");
            domainList.add("xd.com");
            xdConfig.webWhiteList = domainList;
        }
    }

    public String getCountryOrRegion() {
        // Precedence is the environment target, then serverRegion, then "CN" or "DF" from the
        // region type. For example, no target and an empty serverRegion under a CN config yield
        // "CN".
        String region = EnvHelper.getTargetCountryOrRegion();
        if (TextUtils.isEmpty(region)) {
            region = getXdConfig().serverRegion;
        }
        if (TextUtils.isEmpty(region)) {
            region = isRegionTypeCN() ? "CN" : "DF";
        }
        return region;
    }

    public RegionType getRegionType() {
        return getXdConfig().getRegionType();
    }

    public String getXDClientId() {
        return getXdConfig().clientId;
    }

    public XDConfig getXdConfig() {
        // Lazy load for callers that arrive before init; unlike init, it applies only the cached
        // server config and makes no network request.
        if (xdConfig == null) {
            this.xdConfig = GsonUtils.json2Obj(
                    FileUtils.getJsonFromAssetsFile(LifeUtil.getApp(), EnvHelper.getConfigFileName()),
                    XDConfig.class);
            updateXDConfigByServerConfig(LocalCacheManager.getServerConfigCache());
        }
        return xdConfig;
    }

    public void init(Context context, XDConfig customCfg, IConfigLoadedListener listener) {
        // A caller-supplied config replaces any earlier one, including one lazily loaded by
        // getXdConfig; the server fetch then updates it.
        if (customCfg != null) {
            this.xdConfig = customCfg;
        } else {
            this.xdConfig = GsonUtils.json2Obj(
                    FileUtils.getJsonFromAssetsFile(context, EnvHelper.getConfigFileName()),
                    XDConfig.class);
        }
        fetchServerConfig(listener);
    }

    public boolean isRegionTypeCN() {
        XDConfig cfg = getXdConfig();
        // A null config counts as CN.
        return cfg == null || cfg.getRegionType() == RegionType.CN;
    }
    /**
     * Called once per fetchServerConfig, after the server or cached config has been applied.
     */
    public interface IConfigLoadedListener {
        void onConfigLoaded();
    }
}
