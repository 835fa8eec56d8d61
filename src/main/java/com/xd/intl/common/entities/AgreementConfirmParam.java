/*
 * Request body that records which agreement region and version a user signed on a given client and
 * device. The constructor sets all six fields, and getters expose every field except extra.
 */
package com.xd.intl.common.entities;

import java.util.Map;

/**
 * 添加用户签署的协议信息接口请求实体
 */
public class AgreementConfirmParam {
    private String clientId;
    private String deviceCode;
    private String agreementRegion;
    private String agreementVersion;
    private String userId;
    /**
     * Stores the caller's map reference itself, so later changes to that map show up in this
     * object; extra has no getter.
     */
    private Map<String, Object> extra;

    public AgreementConfirmParam(String clientId, String deviceCode, String agreementRegion, String agreementVersion, String userId, Map<String, Object> extra) {
        this.clientId = clientId;
        this.deviceCode = deviceCode;
        this.agreementRegion = agreementRegion;
        this.agreementVersion = agreementVersion;
        this.userId = userId;
        this.extra = extra;
    }

    public String getAgreementRegion() {
        return agreementRegion;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserId() {
        return userId;
    }
}
