/*
 * Holds a fixed set of client and device values and turns them into a map of short keys to string
 * values for requests. The nested Builder starts every string at "" and the version number at -1.
 * build() copies those values into final fields. convertToHeadMap then writes only the entries
 * that are non-empty, or not -1, so unset values are left out rather than sent blank. The optional
 * ArgumentsMethod callback is asked for the ads id each time the map is built, and its presence
 * also decides whether a "time" entry is written.
 */
package com.xd.sdk.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ArgumentsLoader {

    /**
     * Callback kept by reference, so the ads id it returns can change between map builds without
     * rebuilding the loader.
     */
    public interface ArgumentsMethod {
        long getTimestamp();

        String getGoogleAdsId();
    }

    public final String channel;
    public final int appVersionCode;
    public final String appVersionName;
    public final String location;
    public final String language;
    public final String did;
    public final String origDid;
    public final String androidId;
    public final String resolution;
    public final String cpu;
    public final String memory;
    public final String platform;
    public final String osVersion;
    public final String brand;
    public final String model;
    public final String packageName;
    public final String packageSignature;
    public final String mnn;
    public final String mcc_nc;
    /**
     * May be null, which is the Builder default; in that case the map gets neither a "time" nor an
     * "adid" entry.
     */
    public final ArgumentsMethod argumentsMethod;

    /**
     * Copies each Builder value once, so later setter calls on the same Builder do not affect this
     * instance. The Builder's appVersionNum becomes appVersionCode here.
     */
    public ArgumentsLoader(Builder builder) {
        this.argumentsMethod = builder.argumentsMethod;
        this.channel = builder.channel;
        this.appVersionCode = builder.appVersionNum;
        this.appVersionName = builder.appVersionName;
        this.location = builder.location;
        this.language = builder.language;
        this.did = builder.did;
        this.origDid = builder.origDid;
        this.androidId = builder.androidId;
        this.resolution = builder.resolution;
        this.cpu = builder.cpu;
        this.memory = builder.memory;
        this.platform = builder.platform;
        this.osVersion = builder.osVersion;
        this.brand = builder.brand;
        this.model = builder.model;
        this.packageName = builder.packageName;
        this.packageSignature = builder.packageSignature;
        this.mnn = builder.mnn;
        this.mcc_nc = builder.mcc_nc;
    }

    /**
     * Builds a fresh HashMap on every call, so callers may change the result freely.
     * TextUtils.isEmpty treats null like "", so a null passed to any setter is skipped the same
     * way as an empty string.
     */
    public Map<String, String> convertToHeadMap(long timestamp) {
        Map<String, String> headMap = new HashMap<>();
        if (argumentsMethod != null) {
            // The millisecond argument is turned into whole seconds by integer division, for
            // example 12345678 becomes "12345". The timestamp is ignored when no callback is set.
            headMap.put("time", String.valueOf(timestamp / 1000));
            // An ads id that is null or empty is left out, while "time" is still written.
            if (!TextUtils.isEmpty(argumentsMethod.getGoogleAdsId()))
                headMap.put("adid", argumentsMethod.getGoogleAdsId());
        }
        if (!TextUtils.isEmpty(channel)) headMap.put("chn", channel);
        // -1 is the Builder's "unset" default, so a real code of -1 can never be sent, while 0 is
        // sent as "0".
        if (appVersionCode != -1) headMap.put("appVerCode", String.valueOf(appVersionCode));
        if (!TextUtils.isEmpty(appVersionName)) headMap.put("appVer", appVersionName);
        if (!TextUtils.isEmpty(location)) headMap.put("loc", location);
        if (!TextUtils.isEmpty(language)) headMap.put("lang", language);
        if (!TextUtils.isEmpty(did)) headMap.put("did", did);
        if (!TextUtils.isEmpty(origDid)) headMap.put("origDid", origDid);
        if (!TextUtils.isEmpty(androidId)) headMap.put("anid", androidId);
        if (!TextUtils.isEmpty(resolution)) headMap.put("res", resolution);
        if (!TextUtils.isEmpty(cpu)) headMap.put("cpu", cpu);
        if (!TextUtils.isEmpty(memory)) headMap.put("mem", memory);
        if (!TextUtils.isEmpty(platform)) headMap.put("pt", platform);
        if (!TextUtils.isEmpty(osVersion)) headMap.put("os", osVersion);
        if (!TextUtils.isEmpty(brand)) headMap.put("brand", brand);
        if (!TextUtils.isEmpty(model)) headMap.put("mod", model);
        if (!TextUtils.isEmpty(packageName)) headMap.put("pkgName", packageName);
        // The signature is added under the key "pkgSignature" only when present, like every other
        // optional value.
        if (!TextUtils.isEmpty(packageSignature))
            headMap.put("pkgSignature", packageSignature);
        if (!TextUtils.isEmpty(mnn)) headMap.put("mnn", mnn);
        if (!TextUtils.isEmpty(mcc_nc)) headMap.put("mccnc", mcc_nc);
        // Keys are written at most once each, so a HashMap's lack of ordering loses nothing here.
        return headMap;
    }

    /**
     * Mutable collector whose setters each return this for chaining; they can be called in any
     * order, and a repeated call overwrites the earlier value.
     */
    public static final class Builder {

        /**
         * Null by default, so a loader built without calling argumentsMethod emits no time or ad
         * id.
         */
        private ArgumentsMethod argumentsMethod = null;
        private String channel = "";
        /**
         * The -1 sentinel is the value convertToHeadMap checks to skip the version code.
         */
        private int appVersionNum = -1;
        private String appVersionName = "";
        private String location = "";
        private String language = "";
        private String did = "";
        private String origDid = "";
        private String androidId = "";
        private String resolution = "";
        private String cpu = "";
        private String memory = "";
        private String platform = "";
        private String osVersion = "";
        private String brand = "";
        private String model = "";
        private String packageName = "";
        private String packageSignature = "";
        private String mnn = "";
        private String mcc_nc = "";

        public Builder argumentsMethod(ArgumentsMethod argumentsMethod) {
            this.argumentsMethod = argumentsMethod;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder appVersionNum(int num) {
            this.appVersionNum = num;
            return this;
        }

        public Builder appVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder did(String did) {
            this.did = did;
            return this;
        }

        /**
         * Stores into origDid, not did, even though the parameter is named did.
         */
        public Builder setOrigDid(String did) {
            this.origDid = did;
            return this;
        }

        public Builder androidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder resolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder cpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        public Builder memory(String memory) {
            this.memory = memory;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder packageName(String pkgName) {
            this.packageName = pkgName;
            return this;
        }

        public Builder packageSignature(String pkgSignature) {
            this.packageSignature = pkgSignature;
            return this;
        }
        public Builder setMnn(String mnn) {
            this.mnn = mnn;
            return this;
        }

        public Builder setMccNc(String mcc_nc) {
            this.mcc_nc = mcc_nc;
            return this;
        }

        /**
         * May be called repeatedly; each call snapshots the Builder's current values into a new
         * loader, and all of them share the same callback reference.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }
}
