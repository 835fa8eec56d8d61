/*
 * Collects client and device attributes once through a fluent Builder into immutable public
 * fields, then turns them into a map of short header names in convertToHeadMap. Callers set only
 * what they know on the Builder and call build(); unset strings stay empty and the version number
 * stays -1. convertToHeadMap drops every empty or null string and a -1 version code, so the map
 * carries only the supplied attributes, plus a seconds timestamp and advertising id when an
 * ArgumentsMethod was given.
 */
package com.xd.intl.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ArgumentsLoader {

    /**
     * Optional; when null, convertToHeadMap adds neither the time entry nor the adid entry.
     */
    public final ArgumentsMethod argumentsMethod;
    public final String channel;
    /**
     * Copied from Builder.appVersionNum; -1 is treated as unset and left out of the header map.
     */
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
     * Copies every Builder value as it stands into final fields, so later changes to the Builder
     * do not reach this instance; build() is the usual caller.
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
     * interface for getting timestamp and google ads id
     */
    public interface ArgumentsMethod {
        long getTimestamp();

        /**
         * Called by convertToHeadMap; an empty or null result leaves adid out of the map.
         */
        String getGoogleAdsId();
    }

    /**
     * Every setter returns this so calls chain, and any setter left uncalled keeps its empty or -1
     * default, which convertToHeadMap later skips.
     */
    public static final class Builder {
        private ArgumentsMethod argumentsMethod = null;
        private String channel = "";
        /**
         * Sentinel matched by the check in convertToHeadMap, so a real version code of -1 cannot
         * be sent.
         */
        private int appVersionNum = -1; //-1 means not set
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

        public Builder() {
        }

        public Builder argumentsMethod(ArgumentsMethod argumentsMethod) {
            this.argumentsMethod = argumentsMethod;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder appVersionNum(int appVersionNum) {
            this.appVersionNum = appVersionNum;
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

        public Builder setOrigDid(String origDid) {
            this.origDid = origDid;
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

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder packageSignature(String packageSignature) {
            this.packageSignature = packageSignature;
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
         * Can be called more than once; each call makes a separate ArgumentsLoader from the
         * builder's current values.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }

    /**
     * convert arguments to map
     */
    public Map<String, String> convertToHeadMap(long timeestamp) {
        // A fresh HashMap on each call, so callers may change it freely, and entry order is not
        // defined.
        Map<String, String> m = new HashMap<>();
        if (this.argumentsMethod != null) {
            // Integer division turns milliseconds into whole seconds and drops the remainder:
            // 12345 gives "12". The entry is written only when argumentsMethod is set, even though
            // the value comes from the parameter.
            m.put("time", String.valueOf(timeestamp / 1000));
            // getGoogleAdsId is called once for the check and again for the value, so its
            // implementation should return the same id on both calls.
            if (!TextUtils.isEmpty(this.argumentsMethod.getGoogleAdsId())) {
                m.put("adid", this.argumentsMethod.getGoogleAdsId());
            }
        }
        // TextUtils.isEmpty is true for null and for an empty string, so each string field below
        // is sent only when it holds at least one character, under a short key fixed by this
        // method.
        if (!TextUtils.isEmpty(this.channel)) {
            m.put("chn", this.channel);
        }
        // Compares against the Builder's -1 default; any other value, including 0 or other
        // negatives, is sent as decimal text.
        if (this.appVersionCode != -1) {
            m.put("appVerCode", String.valueOf(this.appVersionCode));
        }
        if (!TextUtils.isEmpty(this.appVersionName)) {
            m.put("appVer", this.appVersionName);
        }
        if (!TextUtils.isEmpty(this.location)) {
            m.put("loc", this.location);
        }
        if (!TextUtils.isEmpty(this.language)) {
            m.put("lang", this.language);
        }
        if (!TextUtils.isEmpty(this.did)) {
            m.put("did", this.did);
        }
        if (!TextUtils.isEmpty(this.origDid)) {
            m.put("origDid", this.origDid);
        }
        if (!TextUtils.isEmpty(this.androidId)) {
            m.put("anid", this.androidId);
        }
        if (!TextUtils.isEmpty(this.resolution)) {
            m.put("res", this.resolution);
        }
        if (!TextUtils.isEmpty(this.cpu)) {
            m.put("cpu", this.cpu);
        }
        if (!TextUtils.isEmpty(this.memory)) {
            m.put("mem", this.memory);
        }
        if (!TextUtils.isEmpty(this.platform)) {
            m.put("pt", this.platform);
        }
        if (!TextUtils.isEmpty(this.osVersion)) {
            m.put("os", this.osVersion);
        }
        if (!TextUtils.isEmpty(this.brand)) {
            m.put("brand", this.brand);
        }
        if (!TextUtils.isEmpty(this.model)) {
            m.put("mod", this.model);
        }
        if (!TextUtils.isEmpty(this.packageName)) {
            m.put("pkgName", this.packageName);
        }
        if (!TextUtils.isEmpty(this.packageSignature)) {
            m.put("pkgSignature", this.packageSignature);
        }
        if (!TextUtils.isEmpty(this.mnn)) {
            m.put("mnn", this.mnn);
        }
        // Stored under the key mccnc, without the underscore in the field name.
        if (!TextUtils.isEmpty(this.mcc_nc)) {
            m.put("mccnc", this.mcc_nc);
        }
        return m;
    }
}
